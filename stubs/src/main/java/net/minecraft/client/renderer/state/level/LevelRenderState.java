// Stand-in for the host game's class net.minecraft.client.renderer.state.level.LevelRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public long gameTime;
    /** The block looked at, or null. */
    public BlockOutlineRenderState blockOutline;
}

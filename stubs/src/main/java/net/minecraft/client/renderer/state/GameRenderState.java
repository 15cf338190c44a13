// Stand-in for the host game's class net.minecraft.client.renderer.state.GameRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final OptionsRenderState optionsRenderState = new OptionsRenderState();
    public final LightmapRenderState lightmapRenderState = new LightmapRenderState();
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}

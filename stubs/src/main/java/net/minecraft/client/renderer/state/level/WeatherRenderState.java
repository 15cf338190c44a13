// Stand-in for the host game's class net.minecraft.client.renderer.state.level.WeatherRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state.level;

/** What the weather pass draws this frame: how strong the rain or snow is (0 = none). */
public class WeatherRenderState {
    public float intensity;
}

// Stand-in for the host game's class net.minecraft.client.renderer.fog.FogData: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.fog;

public class FogData {
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
}

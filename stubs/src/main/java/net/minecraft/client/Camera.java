// Stand-in for the host game's class net.minecraft.client.Camera: only the members the mod calls, written from its callers.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float fov = 70f;

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float getFov() {
        return fov;
    }

    /** Host side: places the camera (the game renderer follows the player with it). */
    public void setup(Vec3 position, float xRot, float yRot, float fov) {
        setPosition(position);
        setRotation(yRot, xRot);
        this.fov = fov;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}

// Stand-in for the host game's class net.minecraft.client.entity.ClientAvatarState: only the members the mod calls, written from its callers.
// The cloak follows the player's position with a lag, kept per tick.
package net.minecraft.client.entity;

import net.minecraft.util.Mth;

public class ClientAvatarState {
    private double cloakX;
    private double cloakY;
    private double cloakZ;
    private double cloakXO;
    private double cloakYO;
    private double cloakZO;
    private boolean placed;

    /** Host side: moves the cloak a quarter of the way toward the player's position. */
    public void tick(double x, double y, double z) {
        if (!placed) {
            cloakX = cloakXO = x;
            cloakY = cloakYO = y;
            cloakZ = cloakZO = z;
            placed = true;
            return;
        }
        cloakXO = cloakX;
        cloakYO = cloakY;
        cloakZO = cloakZ;
        // There is no snap here, while Minecraft moves the cloak straight to the player when it
        // lags more than 10 blocks on an axis.
        cloakX += (x - cloakX) * 0.25;
        cloakY += (y - cloakY) * 0.25;
        cloakZ += (z - cloakZ) * 0.25;
    }

    public double getInterpolatedCloakX(float partialTick) {
        return Mth.lerp(partialTick, cloakXO, cloakX);
    }

    public double getInterpolatedCloakY(float partialTick) {
        return Mth.lerp(partialTick, cloakYO, cloakY);
    }

    public double getInterpolatedCloakZ(float partialTick) {
        return Mth.lerp(partialTick, cloakZO, cloakZ);
    }
}

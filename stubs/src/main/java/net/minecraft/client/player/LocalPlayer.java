// Stand-in for the host game's class net.minecraft.client.player.LocalPlayer: only the members the mod calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public ClientInput input;
    private boolean handsBusy;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    public boolean isHandsBusy() {
        return handsBusy;
    }

    /** Host side: hands busy (riding a boat and rowing). */
    public void setHandsBusy(boolean handsBusy) {
        this.handsBusy = handsBusy;
    }

    /** Host side: the server sets the health; a lower value is a hurt. */
    public void hurtTo(float health) {
        if (health < getHealth())
            hurtClient(getHealth() - health);
        else
            setHealth(health);
    }

    @Override
    public void tick() {
        input.tick();
        super.tick();
    }
}

// Stand-in for the host game's class net.minecraft.client.player.AbstractClientPlayer: only the members the mod calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.ClientAvatarState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private final ClientAvatarState avatarState = new ClientAvatarState();
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.clientLevel = level;
    }

    public ClientAvatarState avatarState() {
        return avatarState;
    }

    @Override
    public void tick() {
        super.tick();
        avatarState.tick(getX(), getY(), getZ());
    }
}

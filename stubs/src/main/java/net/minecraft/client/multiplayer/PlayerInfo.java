// Stand-in for the host game's class net.minecraft.client.multiplayer.PlayerInfo (a tab list entry): only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    /** Host side: the ping the server reports. */
    public void setLatency(int latency) {
        this.latency = latency;
    }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().createLookup(profile, false).get();
    }
}

// Stand-in for the host game's class net.minecraft.client.multiplayer.ClientPacketListener (the connection to a server): only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientPacketListener(Minecraft minecraft, GameProfile localProfile) {
        this.minecraft = minecraft;
        addPlayer(localProfile);
    }

    /** Host side: a player joins the tab list. */
    public PlayerInfo addPlayer(GameProfile profile) {
        return players.computeIfAbsent(profile.id(), id -> new PlayerInfo(profile));
    }

    /** Host side: a player leaves the tab list. */
    public void removePlayer(UUID id) {
        players.remove(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }
}

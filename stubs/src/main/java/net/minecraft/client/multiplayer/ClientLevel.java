// Stand-in for the host game's class net.minecraft.client.multiplayer.ClientLevel: only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (var e : entitiesForRendering()) {
            if (e instanceof AbstractClientPlayer p) out.add(p);
        }
        return out;
    }
}

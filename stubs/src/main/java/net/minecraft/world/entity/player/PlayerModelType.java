// Stand-in for the host game's class net.minecraft.world.entity.player.PlayerModelType: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"), WIDE("default");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}

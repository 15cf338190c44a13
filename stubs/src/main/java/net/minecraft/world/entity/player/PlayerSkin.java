// Stand-in for the host game's class net.minecraft.world.entity.player.PlayerSkin: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** A player's textures: body, cape and elytra (either may be null), and the arm model. */
public record PlayerSkin(Identifier body, Identifier cape, Identifier elytra, PlayerModelType model, boolean secure) {
    public PlayerSkin withBody(Identifier body) {
        return new PlayerSkin(body, cape, elytra, model, secure);
    }

    public PlayerSkin withCape(Identifier cape) {
        return new PlayerSkin(body, cape, elytra, model, secure);
    }

    public PlayerSkin withModel(PlayerModelType model) {
        return new PlayerSkin(body, cape, elytra, model, secure);
    }
}

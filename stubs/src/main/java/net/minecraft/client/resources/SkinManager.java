// Stand-in for the host game's class net.minecraft.client.resources.SkinManager: only the members the mod calls, written from its callers.
// No skin service is asked here: every profile gets the default skin, its arm model chosen by the profile id.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        PlayerSkin skin = defaultSkin(profile);
        return () -> skin;
    }

    /** Host side: the skin a profile has without a skin service. */
    public static PlayerSkin defaultSkin(GameProfile profile) {
        boolean slim = profile.id() != null && (profile.id().hashCode() & 1) == 1;
        PlayerModelType model = slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        String path = "textures/entity/player/" + (slim ? "slim" : "wide") + "/default.png";
        return new PlayerSkin(Identifier.withDefaultNamespace(path), null, null, model, false);
    }
}

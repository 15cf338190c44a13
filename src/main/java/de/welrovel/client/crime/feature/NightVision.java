package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.jspecify.annotations.Nullable;

/**
 * Fullbright's eye: a night-vision effect that lives for exactly as long as fullbright does. Night
 * vision from any other source is never touched.
 */
public final class NightVision {

    /** The instance we handed out, recognised by identity. */
    private static @Nullable MobEffectInstance own;

    private NightVision() {
    }

    /** Whether the given effect instance is the one handed out here. */
    public static boolean isOwn(@Nullable MobEffectInstance effect) {
        // The check uses identity, so an equal-looking instance from a potion or the server never
        // counts, and a null field matches nothing.
        return effect != null && effect == own;
    }

    /** One game tick's verdict: hand it out, or take back only what is ours. */
    public static void tick(Minecraft mc) {
        if (mc.player == null) {
            // A new player object won't carry our instance, so forget it.
            own = null;
            return;
        }
        // Fullbright mode 1 is the night-vision mode.
        boolean wanted = Modules.fullbright.enabled() && Modules.fullbrightMode.index() == 1;
        MobEffectInstance current = mc.player.getEffect(MobEffects.NIGHT_VISION);
        // Only added when there is no night vision at all, so another source is never replaced.
        if (wanted && current == null) {
            // Infinite, ambient, no particles, no icon.
            own = new MobEffectInstance(MobEffects.NIGHT_VISION, MobEffectInstance.INFINITE_DURATION, 0, true, false, false);
            mc.player.addEffect(own); // client-side only
        } else if (!wanted && own != null) {
            // If another source replaced ours, leave it and just forget ours.
            if (current == own) {
                mc.player.removeEffect(MobEffects.NIGHT_VISION);
            }
            own = null;
        }
    }
}

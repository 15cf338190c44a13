/*
 * Each draw collects the player's active effects that show an icon, or two sample effects in
 * preview when there are none. The panel width comes from the widest name or timer, and each row
 * draws the effect sprite, the name in the effect's color lifted to a readable brightness, and the
 * remaining time. With no effects the panel collapses to 0 by 0 and nothing is drawn.
 */
package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Active potion effects with roman numerals and an exact countdown.
 *
 * The timer turns red under 10 seconds left.
 */
public class EffectsHud extends HudModule {
    private static final String[] ROMAN = {"", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private static final int ROW = 22;
    /**
     * Timer color halfway between dim and normal text.
     */
    private static final int TIME = Theme.mix(Theme.TEXT_DIM, Theme.TEXT, 0.5f);
    /** Minimum perceived brightness for effect name colors on the dark panel. */
    private static final float MIN_LIGHT = 175f;

    private final List<MobEffectInstance> effects = new ArrayList<>();

    public EffectsHud() {
        super("effects", "Effekte", "Trank-Effekte mit Restzeit", false, 1f, 0f, -2, 54);
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        effects.clear();
        if (mc.player != null) {
            for (MobEffectInstance e : mc.player.getActiveEffects()) {
                if (e.showIcon()) { // hidden effects stay hidden in our panel too
                    effects.add(e);
                }
            }
        }
        if (effects.isEmpty() && preview) {
            // Sample effects for the preview.
            effects.add(new MobEffectInstance(MobEffects.SPEED, 1900, 1));
            // Durations are in ticks: 1900 shows "1:35" and amplifier 1 shows "II"; 840 shows
            // "0:42" with no numeral.
            effects.add(new MobEffectInstance(MobEffects.STRENGTH, 840, 0));
        }

        if (effects.isEmpty()) {
            width = 0;
            height = 0;
            return;
        }

        int textW = 0;
        for (MobEffectInstance e : effects) {
            textW = Math.max(textW, Math.max(mc.font.width(name(e)), mc.font.width(time(e))));
        }
        // 25 px icon column, text, then 5 px right padding.
        width = 25 + textW + 5;
        height = effects.size() * ROW + 2;
        Theme.hudBox(g, 0, 0, width, height);

        int y = 2;
        for (MobEffectInstance e : effects) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(e.getEffect()), 3, y + 1, 18, 18);
            Theme.hudText(g, mc.font, name(e), 25, y + 1,
                readable(0xff000000 | e.getEffect().value().getColor()));
            // 200 ticks is 10 seconds at 20 ticks per second; infinite effects are never marked.
            boolean ending = !e.isInfiniteDuration() && e.getDuration() < 200;
            Theme.hudText(g, mc.font, time(e), 25, y + 11, ending ? -38037 : TIME);
            y += ROW;
        }
    }

    /** See {@link #MIN_LIGHT}. Blends toward the neutral text color, keeping the hue. */
    private static int readable(int color) {
        // Perceived brightness with the standard 0.299/0.587/0.114 luma weights on the red, green
        // and blue bytes.
        float light = 0.299f * ((color >> 16) & 0xff) + 0.587f * ((color >> 8) & 0xff) + 0.114f * (color & 0xff);
        // Darker colors blend toward TEXT by (175 - light) / (241 - light), e.g. light 100 gives
        // 75/141, about 0.53.
        return light >= MIN_LIGHT ? color : Theme.mix(color, Theme.TEXT, (MIN_LIGHT - light) / (241f - light));
    }

    private static String name(MobEffectInstance e) {
        String name = e.getEffect().value().getDisplayName().getString();
        int level = e.getAmplifier();
        return level > 0 && level < ROMAN.length ? name + " " + ROMAN[level] : name;
    }

    private static String time(MobEffectInstance e) {
        if (e.isInfiniteDuration()) {
            return "∞";
        }
        // Integer division drops partial seconds, so 19 ticks show "0:00" and 1900 ticks show
        // "1:35".
        int seconds = e.getDuration() / 20;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}

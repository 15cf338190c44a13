package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.gui.CrimeMenuScreen;
import de.welrovel.client.crime.gui.GalleryScreen;
import de.welrovel.client.crime.gui.ProfilesScreen;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.glass.GlassMenuScreen;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.ToastInstanceAccessor;
import de.welrovel.client.mixin.ToastManagerAccessor;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Notification cards, top-right, with a colored accent, an icon, and a draining time bar.
 */
public final class Notify {

    private static final long SHOW_MS = 3800;
    private static final long SLIDE_MS = 220;
    private static final int SLIDE = 24;
    private static final int W = 150;
    private static final int H = 28;
    private static final int MAX = 4;

    private static final class Entry {
        final String title;
        final String text;
        final ItemStack icon;
        final int color;
        final long start;
        /**
         * A value of -1 means it was not displaced. Otherwise it holds the time the slide-out
         * began.
         */
        long pushedOut = -1; // set when MAX displaces it

        Entry(String title, String text, ItemStack icon, int color, long start) {
            this.title = title;
            this.text = text;
            this.icon = icon;
            this.color = color;
            this.start = start;
        }

        /** 0 while staying, 1 once gone; pushed-out entries start leaving at once. */
        float out(long now) {
            // For example, a card started at 0 that is read at 3900 ms has been leaving 100 ms, so
            // out = 100/220 ≈ 0.45.
            long leaving = pushedOut >= 0 ? now - pushedOut : now - start - SHOW_MS;
            return leaving <= 0 ? 0 : Math.min(1f, (float) leaving / SLIDE_MS);
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private Notify() {
    }

    public static void init() {
        // Over these menus the cards are drawn after the screen itself, so they stay on top.
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (overMenu(screen)) {
                ScreenEvents.afterExtract(screen).register((s, g, mouseX, mouseY, delta) -> drawCards(g, mc));
            }
        });
    }

    private static boolean overMenu(Screen screen) {
        return screen instanceof CrimeMenuScreen
                || screen instanceof GlassMenuScreen
                || screen instanceof ProfilesScreen
                || screen instanceof GalleryScreen;
    }

    /** Shows a card. {@code color 0} = the current accent, read live each frame. */
    public static void show(String title, String text, ItemStack icon, int color) {
        if (Modules.notifications != null && !Modules.notifications.enabled()) {
            return;
        }
        long now = Anim.millis();
        // Cards already leaving don't count toward MAX. Entries keep insertion order, so the first
        // is the oldest.
        List<Entry> staying = ENTRIES.stream().filter(e -> e.pushedOut < 0 && e.out(now) == 0f).toList();
        if (staying.size() >= MAX) {
            Entry oldest = staying.getFirst();
            if (Anim.off()) {
                ENTRIES.remove(oldest); // reduce motion: a displaced card leaves at once
            } else {
                oldest.pushedOut = now; // it slides out instead of vanishing
            }
        }
        // Null becomes EMPTY so drawing can always call isEmpty.
        ENTRIES.add(new Entry(title, text, icon == null ? ItemStack.EMPTY : icon, color, now));
    }

    public static void show(String title, String text, Item icon, int color) {
        show(title, text, Icons.of(icon), color);
    }

    /** In-game drawing; over the menus the screen hook ({@link #init}) draws instead, so nothing is drawn twice. */
    public static void draw(GuiGraphicsExtractor g, Minecraft mc) {
        if (!overMenu(mc.gui.screen())) {
            drawCards(g, mc);
        }
    }

    private static void drawCards(GuiGraphicsExtractor g, Minecraft mc) {
        if (ENTRIES.isEmpty()) {
            return;
        }
        long now = Anim.millis();
        // Finished cards are pruned here, since cards are only removed while drawing.
        ENTRIES.removeIf(e -> e.out(now) >= 1f);

        Font font = mc.font;
        int y = 4;
        if (mc.player != null && mc.player.getActiveEffects().stream().anyMatch(MobEffectInstance::showIcon)) {
            y = 52; // below the status-effect icons in the top-right corner
        }
        y = Math.max(y, toastBottom(mc) + 4); // and below the vanilla toasts that stack there too

        for (Entry e : ENTRIES) {
            long age = now - e.start;
            // With reduced motion, cards appear and leave without sliding.
            float in = Anim.off() ? 1f : Anim.outCubic(age / (float) SLIDE_MS);
            float out = Anim.off() ? 0f : Anim.outCubic(e.out(now));
            float shown = in * (1f - out);
            // A hidden card sits up to 24 px to the right of its place.
            int x = g.guiWidth() - W - 4 + Math.round(SLIDE * (1f - shown));

            // The text gets 137 px without an icon and 118 px with one.
            int textW = W - 5 - (e.icon.isEmpty() ? 8 : 27);
            List<String> lines = lines(font, e.text, textW);
            // The card grows by one line height for the second text line.
            int h = H + (lines.size() - 1) * font.lineHeight;
            int accent = e.color == 0 ? Theme.accentAt(x + y) : e.color;

            float old = Anim.pushAlpha(shown);
            Theme.round(g, x, y, W, h, 0xFF141217);
            // The frame keeps the accent's colour with alpha 0x60.
            Theme.frame(g, x, y, W, h, accent & 0x00FFFFFF | 0x60000000);
            g.fill(x + 1, y + 3, x + 3, y + h - 3, accent); // the accent stripe

            int tx = x + 8;
            if (!e.icon.isEmpty()) {
                g.item(e.icon, x + 7, y + (h - 16) / 2);
                tx = x + 27;
            }
            g.text(font, cut(font, e.title, textW), tx, y + 5, accent, false);
            for (int i = 0; i < lines.size(); i++) {
                g.text(font, lines.get(i), tx, y + 16 + i * font.lineHeight, 0xFFF2F0F5, false);
            }
            // The bar drains from full to empty over SHOW_MS.
            float left = 1f - Math.min(1f, age / (float) SHOW_MS);
            g.fill(x + 3, y + h - 2, x + 3 + Math.round((W - 6) * left), y + h - 1,
                    accent & 0x00FFFFFF | 0x90000000);
            Anim.restoreAlpha(old);
            // The gap shrinks as a card leaves, so the cards below slide up instead of jumping.
            y += Math.round((h + 4) * (1f - out));
        }
    }

    private static List<String> lines(Font font, String text, int width) {
        List<String> out = new ArrayList<>();
        for (FormattedText line : font.getSplitter().splitLines(text, width, Style.EMPTY)) {
            out.add(line.getString());
        }
        if (out.size() > 2) { // two lines max: cut the rest instead of growing the card
            return List.of(out.getFirst(), cut(font, String.join(" ", out.subList(1, out.size())), width));
        }
        // Empty text still yields one line, so the height stays H.
        return out.isEmpty() ? List.of("") : out;
    }

    private static String cut(Font font, String text, int width) {
        // The width of the ellipsis is reserved before cutting.
        return font.width(text) <= width ? text
                : font.plainSubstrByWidth(text, width - font.width("…")).stripTrailing() + "…";
    }

    /** Bottom edge of the vanilla toasts, read through the mixin so our cards stack below theirs. */
    private static int toastBottom(Minecraft mc) {
        int bottom = 0;
        for (Object toast : ((ToastManagerAccessor) mc.gui.toastManager()).welrovel$visibleToasts()) {
            ToastInstanceAccessor slot = (ToastInstanceAccessor) toast;
            if (!slot.welrovel$finished()) { // finished toasts are not counted
                // Vanilla toast slots are 32 px tall.
                bottom = Math.max(bottom, (slot.welrovel$firstSlot() + slot.welrovel$slots()) * 32);
            }
        }
        return bottom;
    }
}

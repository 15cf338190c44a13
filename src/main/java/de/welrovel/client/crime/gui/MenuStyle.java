package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.gui.anim.WidgetMotion;
import de.welrovel.client.crime.gui.glass.GlassBackground;
import de.welrovel.client.crime.gui.glass.GlassStyle;
import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

/** Restyles vanilla GUI sprites, menu background textures, container label colours and the
 *  hotbar tint in the client theme, each behind its own module switch. */
public final class MenuStyle {

    private enum Kind {
        BUTTON, BUTTON_HOVER, BUTTON_OFF,
        SLIDER, SLIDER_HOVER, HANDLE, HANDLE_HOVER,
        FIELD, FIELD_FOCUS,
        CHECK, CHECK_HOVER, CHECKED, CHECKED_HOVER,
        SCROLLER, SCROLLER_BG,
        TAB, TAB_HOVER, TAB_SELECTED, TAB_SELECTED_HOVER,
        SLOT_BACK, SLOT_FRONT,
    }

    /**
     * Several vanilla ids may share one Kind. The anvil's text fields, enabled or disabled, both
     * draw as FIELD.
     */
    private static final Map<Identifier, Kind> SPRITES = new HashMap<>();

    /**
     * Every id is in the default namespace, so sprites from other namespaces never match.
     */
    private static Identifier id(final String path) { return Identifier.withDefaultNamespace(path); }

    private static void put(final Kind kind, final String path) { SPRITES.put(id(path), kind); }

    static {
        put(Kind.BUTTON, "widget/button");
        put(Kind.BUTTON_HOVER, "widget/button_highlighted");
        put(Kind.BUTTON_OFF, "widget/button_disabled");
        put(Kind.SLIDER, "widget/slider");
        put(Kind.SLIDER_HOVER, "widget/slider_highlighted");
        put(Kind.HANDLE, "widget/slider_handle");
        put(Kind.HANDLE_HOVER, "widget/slider_handle_highlighted");
        put(Kind.FIELD, "widget/text_field");
        put(Kind.FIELD_FOCUS, "widget/text_field_highlighted");
        put(Kind.FIELD, "container/anvil/text_field");
        put(Kind.FIELD, "container/anvil/text_field_disabled");
        put(Kind.CHECK, "widget/checkbox");
        put(Kind.CHECK_HOVER, "widget/checkbox_highlighted");
        put(Kind.CHECKED, "widget/checkbox_selected");
        put(Kind.CHECKED_HOVER, "widget/checkbox_selected_highlighted");
        put(Kind.SCROLLER, "widget/scroller");
        put(Kind.SCROLLER_BG, "widget/scroller_background");
        put(Kind.TAB, "widget/tab");
        put(Kind.TAB_HOVER, "widget/tab_highlighted");
        put(Kind.TAB_SELECTED, "widget/tab_selected");
        put(Kind.TAB_SELECTED_HOVER, "widget/tab_selected_highlighted");
        put(Kind.SLOT_BACK, "container/slot_highlight_back");
        put(Kind.SLOT_FRONT, "container/slot_highlight_front");
    }

    private static final Identifier MENU_BACKGROUND = id("textures/gui/menu_background.png");
    private static final Identifier INWORLD_MENU_BACKGROUND = id("textures/gui/inworld_menu_background.png");
    private static final Identifier LIST_BACKGROUND = id("textures/gui/menu_list_background.png");
    private static final Identifier INWORLD_LIST_BACKGROUND = id("textures/gui/inworld_menu_list_background.png");
    private static final Identifier HEADER = id("textures/gui/header_separator.png");
    private static final Identifier INWORLD_HEADER = id("textures/gui/inworld_header_separator.png");
    private static final Identifier FOOTER = id("textures/gui/footer_separator.png");
    private static final Identifier INWORLD_FOOTER = id("textures/gui/inworld_footer_separator.png");

    /** Multiply tint for container panels and creative inventory tabs. */
    private static final int CONTAINER_TINT = 0xFF3B3644;
    /** Multiply tint for the hotbar row. */
    private static final int HOTBAR_TINT = 0xFF57505F;
    /** Multiply tint for the recipe book, slots and the lighter container sprites. */
    private static final int CONTAINER_TINT_LIGHT = 0xFF6A6474;
    /** Container sprites drawn as a red cross instead of their art. */
    private static final Set<String> ERROR_SPRITES = Set.of("container/anvil/error",
            "container/villager/out_of_stock", "container/smithing/error");
    /** Container screens whose sprites take the light tint. */
    private static final Pattern LIGHT_SPRITES = Pattern.compile(
            "container/(anvil|villager|smithing|loom|stonecutter|grindstone|cartography_table"
                    + "|enchanting_table|beacon|crafter)/");

    /** Vanilla's dark inventory/menu caption. */
    private static final int LABEL = 0x404040;
    /** Replacement caption colour on styled container screens. */
    private static final int LABEL_LIGHT = 0xFFDAD6E0;
    /** Idle surface of buttons, sliders and checkboxes. */
    private static final int FILL = 0xC8141217;
    private static final int FILL_HOVER = 0xE0262229;
    private static final int EDGE = 0x30FFFFFF;
    /** Position of the last drawn slider track, used to fill it up to the handle. */
    private static int trackX, trackY, trackH;

    /** Motion source of the widget being drawn; null when none is bound. */
    public static WidgetMotion drawing;

    private MenuStyle() {}

    /**
     * A module that is still null counts as disabled. The same applies to the two checks below.
     */
    private static boolean menus() { return Modules.menuDesign != null && Modules.menuDesign.enabled(); }

    /** Whether the inventory design module is enabled. */
    public static boolean inventories() { return Modules.inventoryDesign != null && Modules.inventoryDesign.enabled(); }

    private static boolean hotbar() { return Modules.hotbarDesign != null && Modules.hotbarDesign.enabled(); }

    private static Screen screen() {
        final Minecraft mc = Minecraft.getInstance();
        // Returns null when no client, gui or screen is present, so callers treat that as "no
        // screen".
        return mc == null || mc.gui == null ? null : mc.gui.screen();
    }

    private static boolean inContainer() { return screen() instanceof AbstractContainerScreen; }

    /** Whether widget sprites should be restyled: a screen is open, menu design is on, and on
     *  container screens inventory design is on as well. */
    public static boolean widgets() {
        final Screen screen = screen();
        // Non-container screens need only menu design. Container screens also need inventory
        // design.
        return screen != null && menus() && (!(screen instanceof AbstractContainerScreen) || inventories());
    }

    /** Returns whether {@code sprite} was re-designed (and fully drawn by Theme). */
    public static boolean sprite(final GuiGraphicsExtractor g, final Identifier sprite,
                                 final int x, final int y, final int w, final int h, final int color) {
        // Error sprites are tested first, so the red cross replaces them even when menu design is
        // off.
        if (ERROR_SPRITES.contains(sprite.getPath()) && inventories() && inContainer()) {
            // A red cross in place of the error sprite.
            final int cx = x + w / 2, cy = y + h / 2;
            // Eleven 2x2 squares along each diagonal, from -5 to +5 around the centre, give an X
            // about 12 pixels across.
            for (int i = -5; i <= 5; i++) {
                g.fill(cx + i - 1, cy + i - 1, cx + i + 1, cy + i + 1, 0xFFE8314A);
                g.fill(cx + i - 1, cy - i - 1, cx + i + 1, cy - i + 1, 0xFFE8314A);
            }
            return true;
        }
        final String path = sprite.getPath();
        // The recipe book button is not in SPRITES, so it must be caught before the lookup below.
        // spriteColor leaves it out of the light tint for the same reason.
        if ((path.equals("recipe_book/button") || path.equals("recipe_book/button_highlighted")) && inventories() && inContainer()) {
            // The recipe book button: a themed button with a book icon.
            final boolean hover = path.endsWith("highlighted");
            // Hover is passed as plain 0 or 1 and alpha as 1. An opaque button like this can take
            // the glass style.
            button(g, x, y, w, h, true, hover ? 1 : 0, 1);
            final int accent = Theme.accentAt(x + y);
            final int bx = x + (w - 10) / 2, by = y + (h - 11) / 2;
            g.fill(bx, by, bx + 10, by + 10, hover ? Theme.mix(accent, 0xFFFFFFFF, 0.25f) : accent);
            g.fill(bx + 2, by + 1, bx + 9, by + 8, 0xFFE8E4EC);
            g.fill(bx + 1, by, bx + 2, by + 10, Theme.mix(accent, 0xFF000000, 0.35f));
            g.fill(bx + 4, by + 3, bx + 8, by + 4, 0xFF9A93A3);
            g.fill(bx + 4, by + 5, bx + 7, by + 6, 0xFF9A93A3);
            return true;
        }
        final Kind kind = SPRITES.get(sprite);
        if (kind == null) return false;
        // Slot highlights are handled before the widgets() gate, so only the inventory design
        // switch controls them, not menu design.
        if (kind == Kind.SLOT_BACK || kind == Kind.SLOT_FRONT) {
            // Slot highlight: accent fill behind the item, accent frame in front of it.
            if (!inContainer() || !inventories()) return false;
            // A 3 px inset on each side. For w = 24 this is an 18 px square.
            if (kind == Kind.SLOT_BACK) Theme.round(g, x + 3, y + 3, w - 6, h - 6, Theme.accentAt(x + y, 80));
            else Theme.frame(g, x + 3, y + 3, w - 6, h - 6, Theme.accentAt(x + y, 0xE0));
            return true;
        }
        if (!widgets()) return false;

        // The caller's alpha byte is read unsigned and scales every fill below. For example, a
        // colour of 0x80FFFFFF gives 128 / 255 ≈ 0.50.
        final float alpha = (color >>> 24) / 255f;
        final int accent = Theme.accentAt(x + y);
        switch (kind) {
            case BUTTON, BUTTON_HOVER, BUTTON_OFF ->
                    button(g, x, y, w, h, kind != Kind.BUTTON_OFF, kind == Kind.BUTTON_HOVER ? 1f : 0f, alpha);

            case SLIDER, SLIDER_HOVER -> {
                final float hover = hover(kind == Kind.SLIDER_HOVER);
                Theme.round(g, x, y, w, h, withAlpha(Theme.mix(FILL, FILL_HOVER, hover * 0.6f), alpha));
                Theme.frame(g, x, y, w, h, withAlpha(Theme.mix(EDGE, accent, hover), alpha));
                // The handle case reads these fields back. This only works because vanilla draws
                // the slider track just before its handle, at the same y.
                trackX = x; trackY = y; trackH = h; // remember the track for the handle
            }

            case HANDLE, HANDLE_HOVER -> {
                // Fill the track from its left edge up to the handle's centre.
                if (y == trackY && x >= trackX) {
                    g.fill(trackX + 1, y + 1, x + w / 2, y + trackH - 1, withAlpha(Theme.mix(0, accent, 0.35f), alpha));
                }
                final float hover = hover(kind == Kind.HANDLE_HOVER);
                Theme.round(g, x + 1, y + 1, w - 2, h - 2, withAlpha(Theme.mix(0xF02A262E, 0xF03A3540, hover), alpha));
                Theme.frame(g, x + 1, y + 1, w - 2, h - 2, withAlpha(Theme.mix(accent, Theme.mix(accent, 0xFFFFFFFF, 0.3f), hover), alpha));
            }

            case FIELD, FIELD_FOCUS -> {
                final float focus = hover(kind == Kind.FIELD_FOCUS);
                Theme.round(g, x, y, w, h, withAlpha(0xE00B0A0E, alpha));
                Theme.frame(g, x, y, w, h, withAlpha(Theme.mix(0x40FFFFFF, accent, focus), alpha));
            }

            case CHECK, CHECK_HOVER, CHECKED, CHECKED_HOVER -> {
                final float hover = hover(kind == Kind.CHECK_HOVER || kind == Kind.CHECKED_HOVER);
                final boolean checked = kind == Kind.CHECKED || kind == Kind.CHECKED_HOVER;
                // Eased on/off state; snaps when no motion source is bound.
                final float on = drawing == null ? (checked ? 1f : 0f) : drawing.welrovel$state(checked);
                Theme.round(g, x, y, w, h, withAlpha(Theme.mix(FILL, FILL_HOVER, hover), alpha));
                Theme.frame(g, x, y, w, h, withAlpha(Theme.mix(0x40FFFFFF, accent, hover), alpha));
                // Near-zero states are skipped instead of drawing a 2 px dot.
                if (on > 0.02f) {
                    // The inner square grows out of the middle instead of popping in.
                    final int iw = Math.max(2, Math.round((w - 6) * on));
                    final int ih = Math.max(2, Math.round((h - 6) * on));
                    // The square's opacity reaches full at on ≥ 2/3.
                    Theme.round(g, x + (w - iw) / 2, y + (h - ih) / 2, iw, ih, withAlpha(accent, alpha * Math.min(1f, on * 1.5f)));
                    // The checkmark fades in only over the second half. At on = 0.75 its opacity
                    // factor is (0.75 - 0.5) * 2 = 0.5.
                    if (on > 0.5f) check(g, x, y, w, h, withAlpha(Theme.onAccent(accent), alpha * (on - 0.5f) * 2f));
                }
            }

            case SCROLLER -> Theme.round(g, x + 1, y, Math.max(2, w - 2), h, withAlpha(Theme.mix(accent, 0, 0.15f), alpha));

            case SCROLLER_BG -> g.fill(x + w / 2 - 1, y, x + w / 2 + 1, y + h, withAlpha(EDGE, alpha));

            case TAB, TAB_HOVER, TAB_SELECTED, TAB_SELECTED_HOVER -> {
                final boolean selected = kind == Kind.TAB_SELECTED || kind == Kind.TAB_SELECTED_HOVER;
                final float hover = hover(kind == Kind.TAB_HOVER || kind == Kind.TAB_SELECTED_HOVER);
                final float state = drawing == null ? (selected ? 1f : 0f) : drawing.welrovel$state(selected);
                final int idle = Theme.mix(0x90141217, FILL_HOVER, hover);
                // Top edge and body blend towards the selected colour.
                g.fill(x + 1, y, x + w - 1, y + 1, withAlpha(Theme.mix(0x90141217, 0xE01C191F, state), alpha));
                g.fill(x, y + 1, x + w, y + h, withAlpha(Theme.mix(idle, 0xE01C191F, state), alpha));
                // Underline: faint on hover, full accent when selected; it widens with the state.
                final float line = Math.max(state, hover * 0.6f);
                if (line > 0.01f) {
                    // The width runs from 35% to 100% of w - 4. For w = 28: line 1 gives 24, and
                    // line 0.6 gives round(24 * 0.74) = 18.
                    final int lw = Math.round((w - 4) * (0.35f + 0.65f * line));
                    g.fill(x + (w - lw) / 2, y + h - 2, x + (w + lw) / 2, y + h,
                            withAlpha(Theme.mix(Theme.mix(0, accent, 0.5f), accent, state), alpha * Math.min(1f, line * 1.5f)));
                }
            }

            // SLOT_BACK and SLOT_FRONT already returned above, and every other kind has a branch.
            // Returning false leaves the sprite to vanilla.
            default -> { return false; }
        }
        return true;
    }

    /** Multiply tint for vanilla GUI sprites on the hotbar and on styled container screens;
     *  every other sprite keeps {@code color}. */
    public static int spriteColor(final Identifier sprite, final int color) {
        final String path = sprite.getPath();
        // The hotbar tint applies with or without an open screen.
        if (path.startsWith("hud/hotbar") && hotbar()) {
            // The row takes the hotbar tint; the selection frame takes the accent.
            return multiply(color, path.equals("hud/hotbar_selection") ? Theme.accent() : HOTBAR_TINT);
        }
        // Creative tabs take the darker container tint. This has to come before the light-tint
        // checks below.
        if (path.startsWith("container/creative_inventory/tab_") && inventories() && inContainer()) {
            return multiply(color, CONTAINER_TINT); // the tabs match the surfaces next to them
        }
        if (inventories() && inContainer() && (
                (path.startsWith("recipe_book/") && !path.startsWith("recipe_book/button"))
                        || path.startsWith("container/inventory/effect_background")
                        || path.equals("container/slot")
                        || path.startsWith("container/horse/")
                        || path.equals("container/bundle/slot_background"))) {
            return multiply(color, CONTAINER_TINT_LIGHT);
        }
        // lookingAt anchors only at the start, so the path must begin with container/<screen>/.
        // Anything may follow.
        if (LIGHT_SPRITES.matcher(path).lookingAt()
                && !path.contains("experience_bar") // the experience bar keeps its colours
                && inventories() && inContainer()) {
            return multiply(color, CONTAINER_TINT_LIGHT);
        }
        return color;
    }

    /** Multiply tint for container and recipe book textures on styled container screens. */
    public static int textureColor(final Identifier texture, final int color) {
        final String path = texture.getPath();
        // Whole textures take the darker container tint. Sprites are tinted separately in
        // spriteColor.
        if ((path.startsWith("textures/gui/container/") || path.startsWith("textures/gui/recipe_book"))
                && inventories() && inContainer()) {
            return multiply(color, CONTAINER_TINT);
        }
        return color;
    }

    /** Returns whether the menu backdrop texture was re-painted. */
    public static boolean texture(final GuiGraphicsExtractor g, final Identifier texture,
                                  final int x0, final int x1, final int y0, final int y1) {
        // Container screens use containerBackground, so their backdrop textures are never
        // repainted here.
        if (!menus() || inContainer()) return false;
        if (texture.equals(MENU_BACKGROUND) || texture.equals(INWORLD_MENU_BACKGROUND)) {
            background(g, x0, y0, x1, y1);
        } else if (texture.equals(LIST_BACKGROUND) || texture.equals(INWORLD_LIST_BACKGROUND)) {
            g.fill(x0, y0, x1, y1, 0x50000000);
        } else if (texture.equals(HEADER) || texture.equals(INWORLD_HEADER)) {
            g.fill(x0, y0 + 1, x1, y0 + 2, Theme.accentAt(x0 + y0, 0x90));
        } else if (texture.equals(FOOTER) || texture.equals(INWORLD_FOOTER)) {
            g.fill(x0, y0, x1, y0 + 1, EDGE);
        } else {
            return false;
        }
        return true;
    }

    /** On styled container screens vanilla's opaque dark label colour is replaced with a light one. */
    public static int textColor(final int color) {
        // Only the fully opaque 0xFF404040 matches. The same colour with any other alpha is
        // returned as given.
        if ((color & 0xFFFFFF) == LABEL && (color >>> 24) == 0xFF && inventories() && inContainer()) {
            return LABEL_LIGHT;
        }
        return color;
    }

    /** Draws a themed button; {@code hover} is the eased hover intensity (0..1) and {@code alpha}
     *  scales its opacity. Uses the glass style when that is enabled and the button is opaque. */
    public static void button(final GuiGraphicsExtractor g, final int x, final int y, final int w, final int h,
                              final boolean active, final float hover, final float alpha) {
        // GlassStyle takes no alpha, so only near-opaque buttons use it. Fading buttons keep the
        // flat style so they can fade.
        if (Screens.glass() && alpha >= 0.99f) {
            GlassStyle.button(g, x, y, w, h, hover, false, active);
            return;
        }
        final int accent = Theme.accentAt(x + y);
        if (!active) {
            Theme.round(g, x, y, w, h, withAlpha(0x90141217, alpha));
            Theme.frame(g, x, y, w, h, withAlpha(0x18FFFFFF, alpha));
            return;
        }
        Theme.round(g, x, y, w, h, withAlpha(Theme.mix(FILL, FILL_HOVER, hover), alpha));
        Theme.frame(g, x, y, w, h, withAlpha(Theme.mix(EDGE, accent, hover), alpha));
        // Accent bar along the bottom edge, widening and brightening with hover.
        final int bar = Math.round((w - 8) * (0.15f + 0.85f * hover));
        g.fill(x + (w - bar) / 2, y + h - 2, x + (w + bar) / 2, y + h - 1,
                withAlpha((accent & 0xFFFFFF) | ((int) (80 + 175 * hover) << 24), alpha));
    }

    /** Draws the menu backdrop in the selected background style. */
    public static void background(final GuiGraphicsExtractor g, final int x0, final int y0, final int x1, final int y1) {
        if (Screens.glass()) {
            // Full-screen backdrops get the glass background, partial ones a translucent fill.
            if (x0 == 0 && y0 == 0) GlassBackground.draw(g, x1, y1);
            else g.fill(x0, y0, x1, y1, 0xB80B0B0F);
            return;
        }
        // A missing background module falls back to style 0, the default branch.
        final int style = Modules.menuBackground == null ? 0 : Modules.menuBackground.index();
        // In a world the backdrop is slightly more translucent than on the title menus.
        final boolean world = Minecraft.getInstance().level != null;
        switch (style) {
            case 1 -> // flat translucent wash
                    g.fill(x0, y0, x1, y1, world ? 0xD00B0A0E : 0xE00B0A0E);
            case 2 ->
                    g.fillGradient(x0, y0, x1, y1, 0x40101016, 0x70101016);
            default -> {
                g.fillGradient(x0, y0, x1, y1, world ? 0xA80D0B10 : 0xB80D0B10, 0xE0070509);
                // accent glow over the bottom two fifths
                final int glow = y0 + (y1 - y0) * 3 / 5;
                g.fillGradient(x0, glow, x1, y1, 0x00000000, Theme.accentAt(x0 + y1, 0x30));
            }
        }
    }

    /** Dim backdrop behind container screens with an accent glow over the bottom third. */
    public static void containerBackground(final GuiGraphicsExtractor g, final int width, final int height) {
        g.fillGradient(0, 0, width, height, 0xA00A080D, 0xD0070509);
        // For a height of 300, the glow covers 200 to 300.
        g.fillGradient(0, height * 2 / 3, width, height, 0x00000000, Theme.accentAt(height, 0x28));
    }

    /** Draws a checkmark scaled to the box. */
    private static void check(final GuiGraphicsExtractor g, final int x, final int y,
                              final int w, final int h, final int color) {
        // The points are laid out on a 17-unit box, so s = 1 for a 17 px box. Each dot stays 2x2
        // px whatever the scale.
        final float s = Math.min(w, h) / 17f;
        final int[][] points = {{5, 9}, {6, 10}, {7, 11}, {8, 10}, {9, 9}, {10, 8}, {11, 7}, {12, 6}};
        for (final int[] p : points) {
            final int px = x + Math.round(p[0] * s);
            final int py = y + Math.round(p[1] * s);
            g.fill(px, py, px + 2, py + 2, color);
        }
    }

    /** Eased hover intensity from the motion source, or 0/1 when none is bound. */
    private static float hover(final boolean hovered) {
        return drawing == null ? (hovered ? 1f : 0f) : drawing.welrovel$hover(hovered);
    }

    private static int withAlpha(final int color, final float alpha) {
        // Alpha 1 or more returns the colour unchanged.
        if (alpha >= 1f) return color;
        // This scales the colour's own alpha byte rather than replacing it. For example, 0xC8
        // (200) at alpha 0.5 becomes 100.
        return (color & 0xFFFFFF) | (Math.round((color >>> 24) * alpha) << 24);
    }

    /** Per-channel ARGB multiply; white is the identity. */
    private static int multiply(final int base, final int tint) {
        // Integer division truncates each channel. For example, 0x80 * 0x3B / 255 = 7552 / 255 =
        // 29. Alpha is multiplied too, so the opaque tints above keep the base alpha.
        int r = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            // Shifting a product into the top byte may set the sign bit. That is harmless for a
            // packed ARGB int.
            r |= (((base >>> shift) & 0xFF) * ((tint >>> shift) & 0xFF) / 255) << shift;
        }
        return r;
    }
}

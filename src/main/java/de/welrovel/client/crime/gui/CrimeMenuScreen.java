package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.module.setting.Setting;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * The client's main menu: a sidebar of categories, a searchable grid of module cards, and a
 * settings page for one module.
 */
public class CrimeMenuScreen extends Screen implements Animated {
    private static final int SIDEBAR = 124;
    /** Card height per card size. */
    private static final int[] CARD_HEIGHTS = {26, 38, 50};
    /** Narrowest card width per card size. */
    private static final int[] CARD_MIN_W = {120, 170, 200};
    /** Height of the name and description block per card size. */
    private static final int[] TEXT_BLOCK = {8, 20, 30};
    private static final int CARD_GAP = 6;
    private static final int ROW_H = 26;
    private static final String STAR = "★";
    private static final String ELLIPSIS = "…";
    private static final int TOOLTIP_W = 220;

    /**
     * y is relative to the top of the content, x is on screen.
     */
    private record Card(int x, int y, int w, Module module) {}

    /** Last chosen category, kept across screen instances; null is the favorites. */
    private static Category category = Category.HUD;
    /** Cached as Strings: count() runs per sidebar category every frame. */
    private static final String[] COUNTS = new String[100];

    private static String count(int n) {
        // Clamped to 0..99, so larger counts read "99" and the cache index can never overflow.
        n = Math.max(0, Math.min(99, n));
        String s = COUNTS[n];
        if (s == null) {
            COUNTS[n] = s = Integer.toString(n);
        }
        return s;
    }
    /** Stands in for a null category: the favorites row. */
    private static final Object FAVORITES_ROW = new Object();
    private static final String KEY_BACK = "back";
    private static final String KEY_RESET = "reset";
    private static final String KEY_SEARCH = "search";
    private static final String KEY_FOCUS = "focus";
    private static final String[] LANGS = {"DE", "EN"};

    private final Screen parent;
    private final ScreenMotion motion = new ScreenMotion();
    private final List<Card> cards = new ArrayList<>();
    private final SettingControls controls = new SettingControls();

    private final Anim.Tracks hoverAnim = new Anim.Tracks();
    /** Hover/focus tracks for the general controls. */
    private final Anim.Tracks ui = new Anim.Tracks();
    /** Selected state of the sidebar rows and language buttons, so toggles glide too. */
    private final Anim.Tracks selectedAnim = new Anim.Tracks();
    /** Hover of the settings buttons on cards. */
    private final Anim.Tracks dotsHover = new Anim.Tracks();
    /** Hover of the setting rows on the detail page. */
    private final Anim.Tracks rowHover = new Anim.Tracks();
    /** Start time of the gleam sweeping a card after hover (millis). */
    private final Map<Module, Long> gleamStart = new HashMap<>();
    private EditBox search;
    /** Language the hint was rendered for - rebuild when this flips. */
    private boolean hintEnglish;
    private String query = "";
    private float scroll;
    private float scrollShown;
    private int contentHeight;
    /** When the list last swapped (category, page, search), in nanotime. */
    private long switchedAt;

    /** Category title last drawn, and the previous one for the cross-fade. */
    private String titleNow;
    private String titleBefore;
    private long titleAt;

    /** Current y of the selection highlight; the spring glides it between rows. */
    private float selectionY = -1;
    private final Anim.Spring selection = new Anim.Spring(0, 380, 0.3f);

    /** Module whose settings page is open; null shows the card grid. */
    private Module page;
    private String tooltip;

    /**
     * Panel rectangle, and the content area inside it to the right of the sidebar.
     */
    private int px, py, pw, ph;
    private int mainX, mainY, mainW, mainH;
    /** Spacing of the sidebar categories, scaled to the panel height. */
    private int catStep;
    /** Card size, height and minimum width, read in init(). */
    private int cardSize = 1;
    private int cardH = CARD_HEIGHTS[1];
    private int cardMinW = CARD_MIN_W[1];

    public CrimeMenuScreen(Screen parent) {
        super(Component.literal("CrimeClient"));
        this.parent = parent;
    }

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    @Override
    public boolean ghostBackground() {
        return false;
    }

    @Override
    protected void init() {
        cardSize = Modules.menuCardSize.index();
        cardH = CARD_HEIGHTS[cardSize];
        cardMinW = minCardWidth();
        int wanted = Math.max(1, Modules.menuColumns.index());
        // Sized to fit the chosen column count, but never below 500 and never wider than the
        // screen minus 10 px on each side. Example: 3 columns of 170 need 124 + 24 + 510 + 12 =
        // 670.
        pw = Math.min(width - 20, Math.max(500, SIDEBAR + 24 + wanted * cardMinW + (wanted - 1) * CARD_GAP));
        // 12 px padding on each side of the content area, matching mainX.
        mainW = pw - SIDEBAR - 24;
        // columns() reads mainW, so mainW must be set before this line.
        ph = Math.min(height - 20, columns() >= 3 ? 360 : 300);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        mainX = px + SIDEBAR + 12;
        mainY = py + 44;
        mainH = py + ph - 10 - mainY;

        /** Spread the categories over the sidebar, within comfortable bounds. */
        int rows = CategoryLayout.ordered().size() + 1;
        // Example: ph 300 with 9 rows gives (300 - 152) / 9 = 16 and (300 - 110) / 9 = 21. The
        // smaller one, 16, is kept, and the result always stays within 14 to 21.
        catStep = Math.max(14, Math.min(21,
                Math.min(Math.max(16, (ph - 152) / rows), (ph - 110) / rows)));

        int searchW = Math.min(130, mainW / 2 - 10);
        // The box starts 16 px inside its frame to leave room for the magnifier, which is drawn at
        // getX() - 16.
        search = new EditBox(font, px + pw - 12 - searchW + 16, py + 16, searchW - 20, 10,
                Component.literal("Suchen"));
        search.setBordered(false);
        search.setHint(Component.literal(Lang.tr("Module suchen …")).withColor(0xFF8E8A96));
        hintEnglish = Lang.english();
        // The value is set before the responder is attached, so restoring the query on init or
        // rebuild does not close the page or reset the scroll.
        search.setValue(query);
        // Any typing leaves an open page and starts the list from the top.
        search.setResponder(text -> {
            query = text;
            page = null;
            scroll = 0;
            layoutCards();
            switched();
        });
        addRenderableWidget(search);

        int bx = px + 8;
        int bw = SIDEBAR - 16;
        int by = py + ph - 8 - 18;
        addRenderableWidget(new CrimeButton(bx, by, bw, 18, "Cosmetics", false,
                () -> minecraft.gui.setScreen(Screens.cosmetics(this))));
        addRenderableWidget(new CrimeButton(bx, by - 20, bw, 18, "HUD bearbeiten", true,
                () -> minecraft.gui.setScreen(new HudEditorScreen(this))));
        addRenderableWidget(new CrimeButton(bx, by - 40, bw, 18, "Profile", false,
                () -> minecraft.gui.setScreen(new ProfilesScreen(this))));

        layoutCards();
    }

    /** Lets a switched list glide in again, and drops the old row hovers. */
    private void switched() {
        switchedAt = Anim.nanos();
        hoverAnim.clear();
        dotsHover.clear();
        rowHover.clear();
    }

    private void layoutCards() {
        cards.clear();
        String q = query.toLowerCase(Locale.ROOT).trim();
        List<Module> list;
        if (!q.isEmpty()) {
            list = new ArrayList<>();
            for (Module m : Modules.all()) {
                if (!m.shown()) {
                    continue;
                }
                // German names match regardless of the chosen UI language
                if (matches(m.name, q) || matches(m.description, q)) {
                    list.add(m);
                }
            }
        } else {
            list = category == null ? Modules.favorites() : Modules.byCategory(category);
        }
        int cols = columns();
        // Example: mainW 546 with 3 columns gives (546 - 12) / 3 = 178 px per card.
        int cw = (mainW - (cols - 1) * CARD_GAP) / cols;
        for (int i = 0; i < list.size(); i++) {
            // x is absolute, but y is relative to the top of the content; scrolling is applied
            // when drawing and clicking.
            cards.add(new Card(mainX + (i % cols) * (cw + CARD_GAP),
                    (i / cols) * (cardH + CARD_GAP), cw, list.get(i)));
        }
        updateContentHeight();
    }

    private static boolean matches(String german, String q) {
        return german.toLowerCase(Locale.ROOT).contains(q)
                || Lang.tr(german).toLowerCase(Locale.ROOT).contains(q);
    }

    private int columns() {
        int chosen = Modules.menuColumns.index();
        if (chosen == 0) {
            // Index 0 is automatic: two columns once the content area is at least 400 px wide.
            return mainW >= 400 ? 2 : 1;
        }
        // Never more columns than fit at the minimum width. Example: mainW 546 and cardMinW 170
        // give (546 + 6) / (170 + 6) = 3.
        return Math.max(1, Math.min(chosen, (mainW + CARD_GAP) / (cardMinW + CARD_GAP)));
    }

    /** Narrowest a card can get so its switch, settings button and text all fit. */
    private int minCardWidth() {
        int w = CARD_MIN_W[cardSize];
        for (Module m : Modules.all()) {
            if (m.shown()) {
                // Mirrors drawCardBody: 10 px left padding, the name, a 6 px gap, 20 px for the
                // settings button when present, the control, and 9 px right padding. Only the name
                // is guaranteed to fit; descriptions are clipped or go to the tooltip.
                w = Math.max(w, 10 + font.width(Lang.tr(m.name)) + 6
                        + (m.visibleSettings().isEmpty() ? 0 : 20)
                        + controls.width(m, null) + 9);
            }
        }
        return w;
    }

    private void updateContentHeight() {
        if (page != null) {
            contentHeight = pageTop() + rowCount(page) * ROW_H;
        } else {
            int cols = columns();
            // Rounds the row count up. Example: 7 cards in 3 columns give 3 rows of cardH + 6.
            contentHeight = ((cards.size() + cols - 1) / cols) * (cardH + CARD_GAP);
        }
        // Keeps the scroll in range when the content shrinks.
        scroll = Math.min(scroll, maxScroll());
    }

    private float maxScroll() {
        return Math.max(0, contentHeight - mainH);
    }

    /** The toggle row plus one row per visible setting. */
    private static int rowCount(Module m) {
        return 1 + m.visibleSettings().size();
    }

    /** Space the preview takes above the settings rows, scrolling away with them. */
    private int pageTop() {
        return NametagPreview.wanted(page) ? NametagPreview.HEIGHT : CrosshairPreview.wanted(page) ? CrosshairPreview.HEIGHT : 0;
    }

    /** Cuts text to maxWidth, ending in an ellipsis. */
    private String clip(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Returns an empty string when not even the ellipsis fits.
        return maxWidth <= font.width(ELLIPSIS) ? ""
                : font.plainSubstrByWidth(text, maxWidth - font.width(ELLIPSIS)) + ELLIPSIS;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Reset every frame; the header, the page rows and the hovered card may set it again
        // below.
        tooltip = null;

        /** Renaming search and placeholder whenever the language flips. */
        if (Lang.english() != hintEnglish) {
            hintEnglish = Lang.english();
            // Re-runs init, so the buttons and the search box are rebuilt with labels in the new
            // language.
            rebuildWidgets();
            search.setHint(Component.literal(Lang.tr("Module suchen …"))
                    .withColor(0xFF8E8A96));
        }
        float dt = Anim.dt();
        /** Visible settings can change while the page is open, and the scroll range with them. */
        if (page != null) {
            updateContentHeight();
        }
        // Drawing and hit tests use the eased scrollShown, while wheel input sets the scroll
        // target.
        scrollShown = Anim.approach(scrollShown, scroll, 18f);

        g.pose().pushMatrix();
        drawPanel(g);
        drawSidebar(g, mouseX, mouseY, dt);

        /** The search box only shows on the card grid. */
        search.visible = page == null;
        int sx = search.getX() - 16;
        if (page == null) {
            int sw = search.getWidth() + 20;
            float hv = ui.get(KEY_SEARCH,
                    Theme.inside(mouseX, mouseY, sx, py + 11, sw, 18), 18);
            float focus = ui.get(KEY_FOCUS, search.isFocused(), 18);
            int accent = Theme.accentAt(sx + py);
            Theme.round(g, sx, py + 11, sw, 18, Theme.mix(0xFF1C191F, 0xFF27232B, Math.max(hv, focus)));
            Theme.frame(g, sx, py + 11, sw, 18, Theme.mix(0xFF2E2A33, Theme.accentAt(sx + py, 0xC0), focus));
            int mx = sx + 4, my = py + 15;
            int lens = Theme.mix(0xFF8E8A96, accent, focus);
            Theme.frame(g, mx, my, 7, 7, lens);
            g.fill(mx + 6, my + 6, mx + 7, my + 7, lens);
            g.fill(mx + 7, my + 7, mx + 9, my + 9, lens);
        }

        // switchedAt 0 means the list has never swapped, so it shows fully at once; otherwise it
        // glides in over 200 ms.
        float sw = switchedAt == 0 ? 1f : Anim.progress(switchedAt, 200);
        float slide = 1f - Anim.outCubic(sw);
        Module hovered = null;
        // The clip reaches 2 px past each side so card shadows and the hover tilt are not cut at
        // the edges.
        g.enableScissor(mainX - 2, mainY, mainX + mainW + 2, mainY + mainH);
        g.pose().pushMatrix();
        // Starts 12 px to the right and eases to 0.
        g.pose().translate(slide * 12f, 0);
        // The fade runs 1.25 times faster than the slide, so cards are opaque before they settle.
        float before = Anim.pushAlpha(Anim.outCubic(sw * 1.25f));
        if (page != null) {
            drawPage(g, mouseX, mouseY, dt);
        } else {
            hovered = drawCards(g, mouseX, mouseY, dt);
        }
        Anim.restoreAlpha(before);
        g.pose().popMatrix();
        g.disableScissor();

        /** Fade the scrolled-past content out at the edges. */
        if (scrollShown > 1) {
            g.fillGradient(mainX - 2, mainY, mainX + mainW + 2, mainY + 8, 0xF0121014, 0x00121014);
        }
        if (scrollShown < maxScroll() - 1) {
            g.fillGradient(mainX - 2, mainY + mainH - 8, mainX + mainW + 2, mainY + mainH,
                    0x00121014, 0xF0121014);
        }

        drawHeader(g, mouseX, mouseY, sx);

        if (maxScroll() > 0) {
            // Thumb length follows the visible share of the content. Example: mainH 246 and
            // contentHeight 492 give a 123 px thumb, never less than 16. maxScroll() > 0 here, so
            // the division on the next line is safe.
            int barH = Math.max(16, mainH * mainH / Math.max(1, contentHeight));
            int barY = mainY + (int) ((mainH - barH) * (scrollShown / maxScroll()));
            g.fill(px + pw - 6, mainY, px + pw - 4, mainY + mainH, 0x20FFFFFF);
            Theme.round(g, px + pw - 6, barY, 2, barH, Theme.accentAt(px + pw + barY));
        }

        /** Widgets draw inside the same pose push as the panel. */
        super.extractRenderState(g, mouseX, mouseY, a);
        g.pose().popMatrix();

        /** Cut-off descriptions reveal themselves on hover, wrapped. */
        if (hovered != null) {
            String description = Lang.tr(hovered.description);
            if (descriptionCut(hovered, description)) {
                tooltip = description;
            }
        }
        if (tooltip != null) {
            g.setTooltipForNextFrame(font, font.split(Component.literal(tooltip), TOOLTIP_W), mouseX, mouseY);
        }
    }

    private void drawPanel(GuiGraphicsExtractor g) {
        for (int i = 1; i <= 6; i++) {
            // Six rings, each 1 px larger and 2 px lower, fading from alpha 0x1E to 0x0A.
            int alpha = 0x22 - i * 4;
            Theme.round(g, px - i, py - i + 2, pw + i * 2, ph + i * 2, alpha << 24);
        }
        Theme.round(g, px, py, pw, ph, 0xF0121014);

        /** Accent wash on the content area, fading out over the panel. */
        g.fillGradient(px + SIDEBAR + 1, py + 1, px + pw - 1, py + ph / 2, Theme.accent(12), 0x00000000);

        /** Sidebar is slightly deeper than the content area, lit opposite. */
        Theme.round(g, px, py, SIDEBAR, ph, 0xFF161318);
        g.fillGradient(px + 1, py + ph / 2, px + SIDEBAR - 1, py + ph - 1, 0x00000000, Theme.accent(16));
        g.fill(px + SIDEBAR, py + 1, px + SIDEBAR + 1, py + ph - 1, 0xFF2E2A33);

        for (int x = px + 2; x < px + pw - 2; x += 6) {
            // Drawn in 6 px pieces so accentAt can vary the color along x.
            g.fill(x, py, Math.min(x + 6, px + pw - 2), py + 1, Theme.accentAt(x));
        }
        Theme.frame(g, px, py, pw, ph, 0x18FFFFFF);
    }

    private void drawSidebar(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.ICON, px + 11, py + 12, 0.0F, 0.0F, 16, 16, 128, 128, 128, 128, 0xFFFFFFFF);
        g.text(font, "Crime", px + 33, py + 11, 0xFFF2F0F5, false);
        g.text(font, "Client", px + 33 + font.width("Crime"), py + 11, Theme.accentAt(px + 33 + py), false);
        String version = "v" + Theme.VERSION;
        Theme.round(g, px + 33, py + 21, font.width(version) + 6, 10, 0xFF262229);
        g.text(font, version, px + 36, py + 22, 0xFF8E8A96, false);

        List<Category> cats = CategoryLayout.ordered();
        // Integer.MIN_VALUE means no row is selected while a search runs; -1 is the favorites row.
        int selected = query.isBlank() ? (category == null ? -1 : CategoryLayout.index(category)) : Integer.MIN_VALUE;
        int ch = catStep - 2;

        if (selected != Integer.MIN_VALUE) {
            float target = categoryY(selected);
            // On the first frame, or after a search ended, the highlight jumps to its row instead
            // of gliding in from the top.
            if (selectionY < 0) {
                selection.snap(target);
            }
            selectionY = selection.update(target);
            int sy = Math.round(selectionY);
            Theme.round(g, px + 6, sy, SIDEBAR - 12, ch, 0xFF27232B);
            Theme.round(g, px + 6, sy + 3, 2, ch - 6, Theme.accentAt(px + sy));
        } else {
            // Cleared while searching so the next selection snaps rather than slides.
            selectionY = -1;
        }

        for (int i = -1; i < cats.size(); i++) {
            int cy = categoryY(i);
            Category c = i < 0 ? null : cats.get(i);
            Object key = c == null ? FAVORITES_ROW : c;
            boolean isSelected = i == selected;
            boolean hover = Theme.inside(mouseX, mouseY, px + 6, cy, SIDEBAR - 12, ch);
            float hv = ui.get(key, hover && !isSelected, 18);
            float sel = selectedAnim.get(key, isSelected, 16);
            /** The spring already carries the selection; the fill only shows for hover. */
            if (hv > 0.01f) {
                // The start color has zero alpha, so the hover fill fades in from nothing.
                Theme.round(g, px + 6, cy, SIDEBAR - 12, ch, Theme.mix(0x1C191F, 0xFF1C191F, hv));
            }
            int ty = cy + (ch - 8) / 2;
            int textColor = Theme.mix(0xFF8E8A96, 0xFFF2F0F5, Math.max(hv, sel));

            if (c == null) {
                g.centeredText(font, STAR, px + 20, ty, Theme.mix(0xFF8E8A96, 0xFFFFC23D, sel));
                g.text(font, Lang.tr("Favoriten"), px + 32, ty, textColor, false);
            } else {
                ItemStack icon = Icons.of(c.icon);
                if (icon.isEmpty()) {
                    Theme.round(g, px + 16, ty, 8, 8, isSelected ? Theme.accentAt(px + cy) : 0xFF8E8A96);
                } else {
                    g.pose().pushMatrix();
                    g.pose().translate(px + 13, cy + (ch - 12) / 2f);
                    g.pose().scale(0.75f, 0.75f);
                    g.item(icon, 0, 0);
                    g.pose().popMatrix();
                }

                int on = 0;
                for (Module m : Modules.byCategory(c)) {
                    // Only modules without a value label count as switched on, the same rule as
                    // the active count in the header.
                    if (m.enabled() && m.valueLabel() == null) {
                        on++;
                    }
                }
                String count = count(on);
                int cw = font.width(count) + 6;
                // The count pill is right-aligned 10 px from the sidebar edge, and the category
                // name is clipped to end 4 px before it.
                int cx = px + SIDEBAR - 10 - cw;

                /** Long names make room for the count instead of running into it. */
                g.text(font, clip(CategoryLayout.name(c), cx - 4 - (px + 32)), px + 32, ty, textColor, false);

                /** Selected categories show a pill whose count reads as contrast. */
                float lit = on > 0 ? sel : 0f;
                int accent = Theme.accentAt(cx + cy);
                Theme.round(g, cx, cy + (ch - 10) / 2, cw, 10,
                        Theme.mix(0xFF262229, accent, lit));
                int idle = on > 0 ? accent : 0xFF8E8A96;
                Theme.centered(g, font, count, cx + cw / 2, cy + (ch - 10) / 2 + 1,
                        lit > 0.5f ? Theme.onAccent(accent) : idle);
            }
        }

        /** Language toggle in the sidebar header. */
        boolean en = Lang.english();
        for (int k = 0; k < 2; k++) {
            int[] b = languageButton(k);
            // Index 1 is EN and 0 is DE, the same indices passed to Modules.language.
            boolean active = (k == 1) == en;
            boolean hover = Theme.inside(mouseX, mouseY, b[0], b[1], b[2], b[3]);
            float hv = ui.get(LANGS[k], hover && !active, 18);
            float act = selectedAnim.get(LANGS[k], active, 16);
            int accent = Theme.accentAt(b[0] + b[1], 0xE0);
            Theme.round(g, b[0], b[1], b[2], b[3],
                    Theme.mix(Theme.mix(0xFF262229, 0xFF27232B, hv), accent, act));
            Theme.centered(g, font, LANGS[k], b[0] + b[2] / 2, b[1] + 1,
                    act > 0.5f ? Theme.onAccent(Theme.accentAt(b[0] + b[1])) : Theme.mix(0xFF8E8A96, 0xFFF2F0F5, hv));
        }
    }

    /** x, y, width and height of the DE/EN button. */
    private int[] languageButton(int k) {
        int w = 15;
        // Example: k 0 sits 32 px and k 1 sits 16 px left of the sidebar edge minus 8, 15 px wide
        // with a 1 px gap between them.
        return new int[]{px + SIDEBAR - 8 - (2 - k) * (w + 1), py + 21, w, 10};
    }

    private void drawHeader(GuiGraphicsExtractor g, int mouseX, int mouseY, int searchX) {
        int room = searchX - mainX - 8;
        String title = page != null ? Lang.tr(page.name)
                : !query.isBlank() ? Lang.tr("Suche")
                : category == null ? Lang.tr("Favoriten") : CategoryLayout.name(category);

        // Any change of the title text, including a language flip, starts a 220 ms cross-fade.
        if (!title.equals(titleNow)) {
            titleBefore = titleNow;
            titleNow = title;
            titleAt = Anim.nanos();
        }
        // With no previous title there is nothing to fade, so the new one shows fully.
        float t = titleBefore == null ? 1f : Anim.progress(titleAt, 220);
        if (t >= 1f) {
            titleBefore = null;
        }
        float in = Anim.outCubic(t);

        if (page != null) {
            // The search box is hidden on a page, so the right edge moves to px + pw - 6. The
            // reset button then ends 12 px from the panel edge, where resetButtonX() expects it.
            searchX = px + pw - 12 + 6;
            /** Round back button with an arrow glyph. */
            boolean backHover = Theme.inside(mouseX, mouseY, mainX, py + 10, 18, 18);
            float bh = ui.get(KEY_BACK, backHover, 18);
            Theme.round(g, mainX, py + 10, 18, 18, Theme.mix(0xFF1C191F, 0xFF27232B, bh));
            g.pose().pushMatrix();
            g.pose().translate(-1.5f * bh, 0);
            g.centeredText(font, "‹", mainX + 9, py + 15, Theme.mix(0xFFF2F0F5, Theme.accentAt(mainX + py), bh));
            g.pose().popMatrix();

            /** Reset lives on the page; it acts on this module only. */
            String reset = Lang.tr("Zurücksetzen");
            int rw = font.width(reset) + 10;
            int rx = searchX - 6 - rw;
            boolean resetHover = Theme.inside(mouseX, mouseY, rx, py + 12, rw, 14);
            float rh = ui.get(KEY_RESET, resetHover, 18);
            Theme.round(g, rx, py + 12, rw, 14, Theme.mix(0xFF262229, 0xFF3A3540, rh));
            g.centeredText(font, reset, rx + rw / 2, py + 15, Theme.mix(0xFF8E8A96, 0xFFF2F0F5, rh));
            // 24 px are left for the back button and 6 px as a gap before the reset button.
            int titleRoom = rx - mainX - 30;

            /** Title and description fade in together. */
            float old = Anim.pushAlpha(in);
            g.pose().pushMatrix();
            g.pose().translate(0, (1f - in) * 4f);
            g.text(font, clip(title, titleRoom), mainX + 24, py + 11, 0xFFF2F0F5, false);
            String description = Lang.tr(page.description);
            g.text(font, clip(description, titleRoom), mainX + 24, py + 22, 0xFF8E8A96, false);
            g.pose().popMatrix();
            Anim.restoreAlpha(old);

            /** Cut-off descriptions explain themselves on hover, wrapped. */
            if (font.width(description) > titleRoom
                    && Theme.inside(mouseX, mouseY, mainX + 24, py + 9, titleRoom, 23)) {
                tooltip = description;
            }
        } else {
            /** Old title fades out upward while the new one rises in. */
            if (titleBefore != null) {
                float old = Anim.pushAlpha(1f - in);
                drawBigTitle(g, titleBefore, room, -in * 5f);
                Anim.restoreAlpha(old);
            }
            float old = Anim.pushAlpha(in);
            drawBigTitle(g, title, room, (1f - in) * 5f);
            Anim.restoreAlpha(old);

            int switchable = 0;
            int active = 0;
            for (Card c : cards) {
                if (c.module().valueLabel() == null) {
                    switchable++;
                    if (c.module().enabled()) {
                        active++;
                    }
                }
            }
            String sub = Lang.tr("%s von %s aktiv", active, switchable);
            g.text(font, clip(sub, room), mainX, py + 24, 0xFF8E8A96, false);
        }
    }

    private void drawBigTitle(GuiGraphicsExtractor g, String title, int room, float dy) {
        g.pose().pushMatrix();
        g.pose().translate(mainX, py + 10 + dy);
        g.pose().scale(1.25f, 1.25f);
        // The room is divided by the 1.25 scale so the clipped title still ends within room on
        // screen.
        g.text(font, clip(title, (int) (room / 1.25f)), 0, 0, 0xFFF2F0F5, false);
        g.pose().popMatrix();
    }

    /** Left edge of the reset button on the page, shared by drawing and clicking. */
    private int resetButtonX() {
        // Must give the same x as drawHeader: there searchX becomes px + pw - 6, so rx = px + pw -
        // 12 - rw, the same value as here.
        return px + pw - 12 - (font.width(Lang.tr("Zurücksetzen")) + 10);
    }

    /** Top of a sidebar row; -1 is the favorites row. */
    private int categoryY(int i) {
        // i starts at -1 for favorites, so the favorites row sits at py + 40 and categories follow
        // one catStep apart.
        return py + 40 + (i + 1) * catStep;
    }

    private Module drawCards(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        boolean inMain = Theme.inside(mouseX, mouseY, mainX, mainY, mainW, mainH);
        Module hovered = null;
        for (Card c : cards) {
            int y = mainY + c.y() - Math.round(scrollShown);
            // Cards fully outside the visible area are skipped.
            if (y + cardH < mainY || y > mainY + mainH) {
                continue;
            }
            // Cards scrolled partly under the edges count as hovered only inside the visible area.
            boolean hover = inMain && Theme.inside(mouseX, mouseY, c.x(), y, c.w(), cardH);
            if (hover) {
                hovered = c.module();
            }
            drawCard(g, c, y, hover, mouseX, mouseY, dt);
        }
        if (cards.isEmpty()) {
            String empty = query.isBlank() && category == null
                    ? Lang.tr("Rechtsklick auf ein Modul macht es zum Favoriten.")
                    : Lang.tr("Nichts gefunden.");
            g.centeredText(font, clip(empty, mainW - 10), mainX + mainW / 2, mainY + 24, 0xFF8E8A96);
        }
        return hovered;
    }

    private void drawCard(GuiGraphicsExtractor g, Card c, int y, boolean hover,
                          int mouseX, int mouseY, float dt) {
        Module m = c.module();
        boolean on = m.enabled() && m.valueLabel() == null;
        int wave = c.x() + y;
        float h = hoverAnim.get(m, hover, 16);

        // The gleam starts once per hover and never while animations are off. It is forgotten only
        // after the hover has faded below 0.05, so the card has to be left fully before the sweep
        // can replay.
        if (hover && !gleamStart.containsKey(m) && !Anim.off()) {
            gleamStart.put(m, Anim.millis());
        } else if (!hover && h < 0.05f) {
            gleamStart.remove(m);
        }
        int lift = Math.round(h * 2f);

        /** Shadow deepens while the card rises toward the cursor. */
        Theme.round(g, c.x() + 1, y + 2 + lift, c.w(), cardH, Math.round(34 + 34 * h) << 24);
        Theme.round(g, c.x() + 2, y + 4 + lift, c.w() - 2, cardH, Math.round(16 + 24 * h) << 24);

        /** Slight tilt toward the cursor and a small scale-up while hovered. */
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        float cx = c.x() + c.w() / 2f;
        float cy = y + cardH / 2f;
        float dx = Mth.clamp((mouseX - cx) / (c.w() / 2f), -1, 1) * h;
        float dy = Mth.clamp((mouseY - cy) / (cardH / 2f), -1, 1) * h;
        float s = 1f + 0.025f * h;
        pose.translate(cx, cy);
        // Scale s on both axes, with shear terms that tilt the card toward the cursor. At full
        // hover they reach 0.012 and -0.020 per unit of cursor offset. The translations around
        // this make the card tilt and grow about its center.
        pose.mul(new Matrix3x2f(s, dx * 0.012f, dy * -0.020f, s, 0, 0));
        pose.translate(-cx, -cy);
        drawCardBody(g, c, y, on, wave, h, hover, mouseX, mouseY, dt);
        pose.popMatrix();
    }

    /** The card itself, drawn inside the hover tilt. */
    private void drawCardBody(GuiGraphicsExtractor g, Card c, int y, boolean on, int wave,
                              float h, boolean hover, int mouseX, int mouseY, float dt) {
        Module m = c.module();
        Theme.round(g, c.x(), y, c.w(), cardH, Theme.mix(0xFF1C191F, 0xFF27232B, h));

        /** Slight top gloss lifts the face off the card behind. */
        g.fill(c.x() + 1, y + 1, c.x() + c.w() - 1, y + cardH / 2,
                Math.round(6 + 6 * h) << 24 | 0xFFFFFF);

        Theme.frame(g, c.x(), y, c.w(), cardH, on ? Theme.accentAt(wave, 0x50 + Math.round(80 * h)) : Theme.mix(0xFF2E2A33, 0xFF4A4452, h));

        /** A thin light band sweeps once across the card when it is hovered. */
        Long start = gleamStart.get(m);
        if (start != null) {
            // One sweep lasts 520 ms. The band runs from 30 px left of the card to 30 px past its
            // right edge, so it enters and leaves unseen.
            float t = (Anim.millis() - start) / 520f;
            if (t < 1f) {
                g.enableScissor(c.x() + 1, y + 1, c.x() + c.w() - 1, y + cardH - 1);
                int bx = c.x() - 30 + Math.round((c.w() + 60) * t);
                for (int r = 0; r < cardH; r += 2) {
                    // Shifting each 2 px strip by half the remaining height slants the band.
                    int sx = bx + (cardH - r) / 2;
                    g.fill(sx, y + r, sx + 14, y + r + 2, 0x10FFFFFF);
                    g.fill(sx + 4, y + r, sx + 9, y + r + 2, 0x14FFFFFF);
                }
                g.disableScissor();
            }
        }

        if (on) {
            Theme.round(g, c.x() + 1, y + 5, 2, cardH - 10, Theme.accentAt(wave));
        }

        int right = c.x() + c.w() - 9;

        /** Draws the card's control at the right edge and returns its left edge. */
        int controlX = controls.draw(g, m, null, right, y + cardH / 2, hover, wave, dt);
        int textRight = controlX - 6;

        /** Settings go behind a small button; clicking the card still toggles. */
        if (!m.visibleSettings().isEmpty()) {
            int[] b = settingsButton(y, controlX);
            boolean over = Theme.inside(mouseX, mouseY, b[0], b[1], b[2], b[3]);
            float oh = dotsHover.get(m, over, 20);
            Theme.round(g, b[0], b[1], b[2], b[3], Theme.mix(0xFF2A262E, 0xFF3A3540, oh));

            /** The dots lift on hover, the middle one highest. */
            int dots = Theme.mix(0xFF8E8A96, 0xFFF2F0F5, oh);
            for (int d = 0; d < 3; d++) {
                int hop = Math.round(oh * (d == 1 ? 1.5f : 0.8f));
                g.fill(b[0] + 4 + d * 3, b[1] + 6 - hop, b[0] + 6 + d * 3, b[1] + 8 - hop, dots);
            }
            textRight = b[0] - 6;
        }

        int tx = c.x() + 10;
        int room = textRight - tx;
        String description = Lang.tr(m.description);
        // Only the large size wraps onto two lines.
        String[] lines = cardSize == 2 ? twoLines(description, room) : null;
        /** A one-line description on a large card uses the smaller block so it stays centered. */
        int block = lines != null && lines[1].isEmpty() ? TEXT_BLOCK[1] : TEXT_BLOCK[cardSize];
        int ny = y + (cardH - block) / 2;
        String name = clip(Lang.tr(m.name), room);
        g.text(font, name, tx, ny, 0xFFF2F0F5, false);

        /** Favorite marks and shortcuts sit behind the title when they fit. */
        int after = tx + font.width(name) + 5;
        // The star and the key badge are each dropped when they would cross textRight.
        if (m.favorite() && after + font.width(STAR) <= textRight) {
            g.text(font, STAR, after, ny, 0xFFFFC23D, false);
            after += font.width(STAR) + 4;
        }
        if (m.key() != null) {
            String key = m.key().getTranslatedKeyMessage().getString();
            int kw = font.width(key) + 6;
            if (after + kw <= textRight) {
                Theme.round(g, after, ny - 2, kw, 11, 0xFF2F2A35);
                g.text(font, key, after + 3, ny, 0xFF8E8A96, false);
            }
        }

        /** Cut descriptions reveal themselves through the tooltip on hover. */
        if (cardSize == 1) {
            g.text(font, clip(description, room), tx, ny + 13, 0xFF8E8A96, false);
        } else if (lines != null) {
            g.text(font, lines[0], tx, ny + 13, 0xFF8E8A96, false);
            g.text(font, lines[1], tx, ny + 23, 0xFF8E8A96, false);
        }
    }

    /**
     * The description over two short lines: the tail moves to a second row,
     * trimmed so it cannot spill into the buttons; only notes longer than two
     * lines still fall back to the tooltip.
     */
    private String[] twoLines(String text, int room) {
        if (font.width(text) <= room) {
            // The third element is the full remainder after the first line; descriptionCut
            // measures it, while the second element is the clipped version that gets drawn.
            return new String[]{text, "", ""};
        }
        String first = font.plainSubstrByWidth(text, Math.max(0, room));
        // Breaks at the last space when there is one; a first word with no space before it is cut
        // by width instead.
        int space = first.lastIndexOf(' ');
        if (space > 0) {
            first = first.substring(0, space);
        }
        // strip drops the space left at the start of the tail.
        String rest = text.substring(first.length()).strip();
        return new String[]{first, clip(rest, room), rest};
    }

    /** Whether the description still must be hovered for on this size. */
    private boolean descriptionCut(Module m, String description) {
        int room = descriptionRoom(m);
        if (room == Integer.MAX_VALUE) {
            return false;
        }
        return switch (cardSize) {
            // Small cards never draw the description, so hovering always shows it.
            case 0 -> true;
            case 1 -> font.width(description) > room;
            // Large cards need the tooltip only when the text after the first line is wider than
            // one line.
            default -> font.width(twoLines(description, room)[2]) > room;
        };
    }

    /** Width the description may use on this module's card; MAX_VALUE if it has no card. */
    private int descriptionRoom(Module m) {
        for (Card c : cards) {
            if (c.module() == m) {
                int controlX = c.x() + c.w() - 9 - controls.width(m, null);
                // Must mirror drawCardBody: the settings button takes 20 px left of the control,
                // plus the 6 px gap before the text. If one changes, hover tooltips stop matching
                // what is cut.
                int textRight = m.visibleSettings().isEmpty() ? controlX - 6 : controlX - 20 - 6;
                return textRight - c.x() - 10;
            }
        }
        return Integer.MAX_VALUE;
    }

    /** x, y, width and height of the settings button, shared by drawing and clicking. */
    private int[] settingsButton(int y, int controlX) {
        // 15 px wide, ending 5 px before the control.
        return new int[]{controlX - 20, y + (cardH - 14) / 2, 15, 14};
    }

    private void drawPage(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        List<Setting> settings = page.visibleSettings();

        /** The live preview sits above the toggle and scrolls with the rows. */
        if (NametagPreview.wanted(page)) {
            NametagPreview.draw(g, font, mainX, mainY - Math.round(scrollShown), mainW);
        } else if (CrosshairPreview.wanted(page)) {
            CrosshairPreview.draw(g, font, mainX, mainY - Math.round(scrollShown), mainW);
        }

        for (int i = 0; i < rowCount(page); i++) {
            int y = mainY + pageTop() + i * ROW_H - Math.round(scrollShown);
            if (y + ROW_H < mainY || y > mainY + mainH) {
                continue;
            }
            // Rows scrolled under the edges hover only inside the visible area.
            boolean hover = Theme.inside(mouseX, mouseY, mainX, y, mainW, ROW_H - 2)
                    && Theme.inside(mouseX, mouseY, mainX, mainY, mainW, mainH);
            Setting s = i == 0 ? null : settings.get(i - 1);
            float hv = rowHover.get(s == null ? page : s, hover, 18);

            /** The row background brightens on hover. */
            Theme.round(g, mainX, y, mainW, ROW_H - 2, Theme.mix(0xFF1C191F, 0xFF27232B, hv));
            if (i == 0 && page.enabled() && page.valueLabel() == null) {
                Theme.round(g, mainX + 1, y + 5, 2, 14, Theme.accentAt(mainX + y));
            }

            // Modules with a value label name the first row after themselves instead of
            // "Aktiviert".
            String name = s == null ? (page.valueLabel() == null ? Lang.tr("Aktiviert") : Lang.tr(page.name)) : Lang.tr(s.name);
            /** Names share the row with its control, so wide controls shorten the label. */
            int controlX = controls.draw(g, page, s, mainX + mainW - 9, y + 12, hover, mainX + y, dt);
            String shown = clip(name, controlX - 8 - mainX - 10);
            g.text(font, shown, mainX + 10, y + 8, 0xFFF2F0F5, false);

            /** Clipped names show in full as a tooltip. */
            if (hover && !shown.equals(name)) {
                tooltip = name;
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box and the bottom buttons get the click first.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        double mx = event.x();
        double my = event.y();
        boolean left = event.button() == 1;
        boolean right = event.button() == 3;
        if (!left && !right) {
            return false;
        }

        List<Category> cats = CategoryLayout.ordered();
        // The left check in the loop condition means right clicks never switch category.
        for (int i = -1; i < cats.size() && left; i++) {
            if (Theme.inside(mx, my, px + 6, categoryY(i), SIDEBAR - 12, catStep - 2)) {
                /** Switching category clears the search and any open page. */
                selectCategory(i < 0 ? null : cats.get(i));
                page = null;
                search.setValue("");
                scroll = 0;
                scrollShown = 0;
                layoutCards();
                switched();
                return true;
            }
        }

        for (int k = 0; k < 2 && left; k++) {
            int[] b = languageButton(k);
            if (Theme.inside(mx, my, b[0], b[1], b[2], b[3])) {
                Modules.language.select(k);
                return true;
            }
        }

        if (page != null) {
            if (left && Theme.inside(mx, my, mainX, py + 10, 18, 18)) {
                closePage();
                return true;
            }
            if (left && Theme.inside(mx, my, resetButtonX(), py + 12,
                    font.width(Lang.tr("Zurücksetzen")) + 10, 14)) {
                boolean wasOn = page.enabled();
                page.reset();

                /**
                 * When the reset changed the enabled state, toggle through the
                 * opposite state so the enable/disable handling runs for the new one.
                 */
                if (page.enabled() != wasOn) {
                    boolean target = page.enabled();
                    page.setEnabled(!target);
                    page.setEnabled(target);
                }
                // Saved right after a reset.
                CrimeConfig.save();
                return true;
            }
            // Page clicks count only inside the content area.
            return Theme.inside(mx, my, mainX, mainY, mainW, mainH) && clickPage(mx, my, left);
        }

        if (!Theme.inside(mx, my, mainX, mainY, mainW, mainH)) {
            return false;
        }
        for (Card c : cards) {
            int y = mainY + c.y() - Math.round(scrollShown);
            if (!Theme.inside(mx, my, c.x(), y, c.w(), cardH)) {
                continue;
            }
            if (right) {
                c.module().toggleFavorite();
                // Only the favorites list changes when a favorite flips, and only while no search
                // is active.
                if (category == null && query.isBlank()) {
                    layoutCards();
                }
                return true;
            }
            /** The settings button opens the page; the rest of the card toggles. */
            if (!c.module().visibleSettings().isEmpty()) {
                // Uses the same control edge as drawing, so the button is hit where it is shown.
                int[] b = settingsButton(y, controlLeft(c));
                if (Theme.inside(mx, my, b[0], b[1], b[2], b[3])) {
                    openSettings(c.module());
                    return true;
                }
            }
            // Everywhere else on the card toggles the module.
            c.module().click();
            return true;
        }
        return false;
    }

    /** Left edge of the control on a card, matching what drawCard drew. */
    private int controlLeft(Card c) {
        return c.x() + c.w() - 9 - controls.width(c.module(), null);
    }

    private boolean clickPage(double mx, double my, boolean left) {
        // Inverse of the row placement in drawPage, using the same eased scrollShown so clicks hit
        // the row the user sees. Example: no preview and scrollShown 0, a click 40 px below mainY
        // gives floor(40 / 26) = 1, the first setting. Floor turns clicks above the rows into -1,
        // which is then rejected.
        int i = (int) Math.floor((my - mainY - pageTop() + scrollShown) / ROW_H);
        if (i < 0 || i >= rowCount(page)) {
            return false;
        }
        Setting s = i == 0 ? null : page.visibleSettings().get(i - 1);
        controls.click(page, s, left, mx, mainX + mainW - 9);
        /** Switching the menu style reopens the menu; layout settings rebuild this one. */
        if (s == Modules.menuUi) {
            CrimeConfig.save();
            // Saves first, then replaces this screen, keeping the same parent.
            minecraft.gui.setScreen(Screens.menu(parent));
        } else if (s == Modules.menuColumns || s == Modules.menuCardSize) {
            // Re-runs init, which reads the new card size and columns and lays the grid out again.
            rebuildWidgets();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (controls.drag(event.x())) {
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Always forwarded, so a slider drag ends even when released away from its control.
        controls.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // 22 px per wheel step, clamped to the scroll range.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (float) scrollY * 22f));
        return true;
    }

    /** Opens the settings page for {@code m}, as if its settings button were clicked. */
    public void openSettings(Module m) {
        page = m;
        scroll = 0;
        scrollShown = 0;
        layoutCards();
        switched();
    }

    private void closePage() {
        page = null;
        scroll = 0;
        scrollShown = 0;
        layoutCards();
        switched();
    }

    /** Screen center of the nth card currently laid out. */
    public int[] cardCenter(int i) {
        Card c = cards.get(i);
        // Uses the eased scroll, so the center matches what is drawn.
        return new int[]{c.x() + c.w() / 2, mainY + c.y() - Math.round(scrollShown) + cardH / 2};
    }

    /** Screen center of the nth card's settings button. */
    public int[] settingsButtonCenter(int i) {
        Card c = cards.get(i);
        int y = mainY + c.y() - Math.round(scrollShown);
        int[] b = settingsButton(y, controlLeft(c));
        return new int[]{b[0] + b[2] / 2, b[1] + b[3] / 2};
    }

    /** Page currently open, or null on the card grid. */
    public Module openPage() {
        return page;
    }

    /** Moves the grid to a category without touching the search box. */
    public static void selectCategory(Category c) {
        // Static, so the choice outlives this screen; it takes effect at the next layoutCards().
        category = c;
    }

    @Override
    public void onClose() {
        // Escape first closes an open page and only then leaves the menu.
        if (page != null) {
            closePage();
            return;
        }
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

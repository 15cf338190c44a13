package de.welrovel.client.crime.gui.glass;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.HudEditorScreen;
import de.welrovel.client.crime.gui.PlayersScreen;
import de.welrovel.client.crime.gui.ProfilesScreen;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.module.setting.ActionSetting;
import de.welrovel.client.crime.module.setting.BoolSetting;
import de.welrovel.client.crime.module.setting.ChoiceSetting;
import de.welrovel.client.crime.module.setting.Setting;
import de.welrovel.client.crime.module.setting.SliderSetting;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

/**
 * The in-game menu. Starts with every category as a large cube and the title
 * above it; clicking a cube "folds it out" into a wide panel for its modules,
 * the other cubes stay smaller at the screen edges (a carousel). Also offers
 * search, the wardrobe, friends, profiles and the HUD editor.
 */
public class GlassMenuScreen extends Screen implements Animated {

    private static final int ROW_H = 20;
    private static final int ROW_GAP = 3;
    private static final int COL_GAP = 6;
    /** Row heights per card size: small / medium / large. */
    private static final int[] ROW_HEIGHTS = {16, ROW_H, 28};
    /** Minimum row widths per card size. */
    private static final int[] ROW_MIN_W = {120, 170, 200};
    private static final int SLIDER_W = 60;

    private final Screen parent;
    private Category open;
    private Module page;
    private boolean searching;
    private String query = "";
    private EditBox search;

    // Start rect of the panel morph animation.
    private float openAnim;
    private int fromX;
    private int fromY;
    private int fromW;
    private int fromH;
    private float scroll;
    private float shown;

    // Title animation: -1 = snap to the target on the first frame.
    private float titleAnim = -1f;
    private long contentAt;

    private final ScreenMotion motion = new ScreenMotion();
    private final Anim.Tracks anim = new Anim.Tracks();
    private final Anim.Tracks knobs = new Anim.Tracks();
    private final Anim.Tracks halos = new Anim.Tracks();
    private final Anim.Tracks pills = new Anim.Tracks();
    /**
     * Keyed by identity, so each module or setting object keeps its own spring even if two compare
     * equal. Entries are added on first draw and kept for the screen's lifetime.
     */
    private final Map<Object, Anim.Spring> switches = new IdentityHashMap<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<SideCard> sides = new ArrayList<>();
    private SliderSetting dragging;
    // Row area bounds (for clicks).
    private int listTop;
    private int listBottom;
    private int dragX;
    private int rowMinW = -1;

    /** One drawn row: its setting (null = module header) and click zones. */
    private record Row(Module module, Setting setting, int x, int y, int w, int h, int gearX, int controlX) {}

    /** One neighbour card around the open panel: category + hit rect. */
    private record SideCard(Category category, int x, int y, int w, int h) {}

    public GlassMenuScreen(Screen parent) {
        super(Component.literal("CrimeClient"));
        this.parent = parent;
    }

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    /** Icon index for a category. */
    public static int icon(Category c) {
        return switch (c) {
            case HUD -> GlassStyle.HUD;
            case COMBAT -> GlassStyle.SHIELD;
            case VISUAL -> GlassStyle.WAND;
            case UTILITY -> GlassStyle.CHEVRONS;
            case PERFORMANCE -> GlassStyle.BOLT;
            case SOCIAL -> GlassStyle.PEOPLE;
            case STYLE -> GlassStyle.PALETTE;
        };
    }

    /** True while the middle panel is showing (module list or search). */
    private boolean panelOpen() {
        return open != null || searching;
    }

    /** Cube edge length: shrinks with the window so all categories fit. */
    private int cardSize() {
        int n = CategoryLayout.ordered().size();
        // Width left after a 40 px margin and 8 px gaps, split over n cubes and kept in 40…74.
        // Example: width 480 with 7 categories gives (480 - 40 - 48) / 7 = 56.
        return Math.max(40, Math.min(74, (width - 40 - (n - 1) * 8) / n));
    }

    /** Top of the cube row, leaving room above for the title. */
    private int cardsY() {
        return Math.max(54, height / 2 - cardSize() / 2 - 14);
    }

    /** Horizontal cube position: 8 px gaps, row centred in the window. */
    private int cardX(int i) {
        int n = CategoryLayout.ordered().size();
        int s = cardSize();
        // Example: 7 cubes of 56 px span 7 × 56 + 6 × 8 = 440, so at width 480 the first starts at
        // 20 and each next one 64 px further.
        return (width - (n * s + (n - 1) * 8)) / 2 + i * (s + 8);
    }

    /** The panel spans the middle of the screen.
     * {@link Modules#menuColumns} widens it up to the chosen column count,
     * clamped to the screen. */
    private int panelW() {
        // Example: width 480 gives a side margin of max(40, 90) and a base of min(280, 300) = 280.
        // Width 300 gives a margin of 40 and a base of 220.
        int base = Math.min(280, width - 2 * Math.max(40, (width - 280) / 2 - 10));
        int wanted = Modules.menuColumns.index();
        if (wanted <= 1) {
            return base;
        }
        // 20 px of padding plus the columns and their gaps, never narrower than base and never
        // wider than width - 40.
        int want = 20 + wanted * minRowWidth() + (wanted - 1) * COL_GAP;
        return Math.max(base, Math.min(width - 40, want));
    }

    private int panelX() {
        return (width - panelW()) / 2;
    }

    private int panelY() {
        // Below the title line and above the button dock.
        return 40;
    }

    private int panelH() {
        return height - panelY() - 52;
    }

    @Override
    protected void init() {
        // Button dock at the bottom.
        int dw = 56;
        int dh = 38;
        int gap = 8;
        // Four 56 px buttons and three 8 px gaps (248 px), centred and 8 px above the bottom.
        int dx = width / 2 - (4 * dw + 3 * gap) / 2;
        int dy = height - dh - 8;
        addRenderableWidget(new GlassButton(dx, dy, dw, dh, "Wardrobe", GlassStyle.PERSON, true,
                () -> minecraft.gui.setScreen(Screens.cosmetics(this))));
        addRenderableWidget(new GlassButton(dx + dw + gap, dy, dw, dh, "Suche", GlassStyle.SEARCH, true, this::toggleSearch)
                .selected(() -> searching));
        addRenderableWidget(new GlassButton(dx + 2 * (dw + gap), dy, dw, dh, "Freunde", GlassStyle.PEOPLE, true,
                () -> minecraft.gui.setScreen(new PlayersScreen(this))));
        addRenderableWidget(new GlassButton(dx + 3 * (dw + gap), dy, dw, dh, "Profile", GlassStyle.LAYERS, true,
                () -> minecraft.gui.setScreen(new ProfilesScreen(this))));
        // Text width plus 27 px for the icon and padding.
        int hudW = font.width(Lang.tr("HUD bearbeiten")) + 10 + 5 + 12;
        addRenderableWidget(new GlassButton(8, 8, hudW, 16, "HUD bearbeiten", GlassStyle.HUD,
                () -> minecraft.gui.setScreen(new HudEditorScreen(this))).plain());

        // Search field inside the panel.
        search = new EditBox(font, panelX() + 30, panelY() + 34, panelW() - 44, 12, Component.literal("Suche"));
        search.setBordered(false);
        search.setHint(Component.literal(Lang.tr("Module suchen …")).withColor(0xFF6A6A72));
        search.setValue(query);
        // Typing resets the scroll so results start at the top.
        search.setResponder(text -> {
            query = text;
            scroll = 0;
        });
        // The field exists in every state but is only visible while searching, so toggling the
        // search needs rebuildWidgets.
        search.visible = searching;
        addRenderableWidget(search);
        if (searching) {
            setInitialFocus(search);
        }
    }

    /** Search is a full panel spanning the middle; it morphs open from the dock. */
    private void toggleSearch() {
        searching = !searching;
        open = null;
        page = null;
        shown = 0;
        scroll = 0;
        if (searching) {
            // The search frame grows from a 50 × 38 rect centred horizontally at the dock's top
            // edge.
            fromX = width / 2 - 25;
            fromY = height - 46;
            fromW = 50;
            fromH = 38;
            openAnim = 0;
        }
        rebuildWidgets();
    }

    /**
     * A category fills the middle column. The clicked card folds out from its
     * position to the panel (morph animation) instead of popping in.
     */
    private void openCategory(Category c, int x, int y, int w, int h) {
        boolean wasOpen = panelOpen();
        open = c;
        page = null;
        searching = false;
        shown = 0;
        scroll = 0;
        fromX = x;
        fromY = y;
        fromW = w;
        fromH = h;
        // Coming from a side card the panel is already open, so openAnim stays at 1 and only the
        // content fades. The from rect is still stored for the closing shrink.
        if (!wasOpen) {
            openAnim = 0; // cube → panel morph, only when not switching over
        } else {
            contentAt = Anim.nanos(); // switching categories animates the content
        }
        rebuildWidgets();
    }

    /** Back: module page → category grid → parent screen. */
    private void back() {
        if (page != null) {
            // Leaving a settings page keeps the panel open without rebuilding widgets, and only
            // the content fades back to the list.
            page = null;
            shown = 0;
            scroll = 0;
            contentAt = Anim.nanos();
        } else if (panelOpen()) {
            // openAnim then falls to 0, shrinking the frame back to the last from rect.
            open = null;
            searching = false;
            rebuildWidgets();
        } else {
            minecraft.gui.setScreen(parent);
        }
    }

    private List<Module> modules() {
        List<Module> out = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (Module m : Modules.all()) {
            if (!m.shown()) {
                continue;
            }
            if (searching) {
                // Match name or description, German or translated.
                if (!q.isEmpty() && (matches(m.name, q) || matches(m.description, q))) {
                    out.add(m);
                }
            } else if (m.category == open) {
                out.add(m);
            }
        }
        // List.sort is stable, so favourites move to the top and both groups keep the Modules.all
        // order.
        out.sort((a, b) -> Boolean.compare(b.favorite(), a.favorite()));
        return out;
    }

    private static boolean matches(String german, String q) {
        // Both the stored name and its translation are searched, so either language finds the
        // module.
        return german.toLowerCase(Locale.ROOT).contains(q)
                || Lang.tr(german).toLowerCase(Locale.ROOT).contains(q);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GlassBackground.draw(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        float dt = Anim.dt();
        // Row widths depend on the card size setting, so measure every frame.
        measureRows();
        openAnim = Anim.approach(openAnim, panelOpen() ? 1f : 0f, 8f);
        shown = Anim.approach(shown, scroll, 18f);
        // The first frame snaps to the target, so a screen opened straight into a panel (testOpen)
        // shows the small title at once.
        titleAnim = titleAnim < 0 ? (panelOpen() ? 1f : 0f)
                : Anim.approach(titleAnim, panelOpen() ? 1f : 0f, 11f);
        // The title is big while the cubes show and moves up (and shrinks) when
        // a category is open.
        float big = Math.min(4f, (width - 60f) / font.width("CrimeClient"));
        float title = Anim.lerp(big, 2.6f, titleAnim);
        float titleY = Anim.lerp(cardsY() - 22 - 8f * big, 10f, titleAnim);
        GlassStyle.bigText(g, "CrimeClient", width / 2f, titleY, title, 0xFFF4F4F6);

        // Cubes fade out while the closing panel frame shrinks away.
        if (!panelOpen()) {
            // The fade input reaches 0 at openAnim 0.8 (1 - 0.8 × 1.25), before the frame finishes
            // growing. On closing, the cubes return once openAnim drops below 0.8.
            float old = Anim.pushAlpha(Anim.outCubic(1f - openAnim * 1.25f));
            drawCards(g, mouseX, mouseY, dt);
            Anim.restoreAlpha(old);
            // A panel that was just closed keeps its frame shrinking back toward the from rect
            // until openAnim falls under 0.01.
            if (openAnim > 0.01f) {
                old = Anim.pushAlpha(openAnim);
                drawPanelFrame(g, ease(openAnim));
                Anim.restoreAlpha(old);
            }
        } else {
            drawSides(g, mouseX, mouseY, dt);
            drawPanel(g, mouseX, mouseY, dt);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Tall glass cubes: a smaller pictogram up top and the label below. */
    private void drawCards(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        List<Category> cats = CategoryLayout.ordered();
        int s = cardSize();
        int y = cardsY();
        for (int i = 0; i < cats.size(); i++) {
            int x = cardX(i);
            boolean over = GlassStyle.inside(mouseX, mouseY, x, y, s, s + 10);
            float h = anim(cats.get(i), over, dt);
            drawCard(g, cats.get(i), x, y, s, s + 10, h);
        }
    }

    /** One glass cube, hover-animated (scale and outline eased, dt-based). */
    private void drawCard(GuiGraphicsExtractor g, Category c, int x, int y, int w, int h, float hover) {
        // The cube is scaled about its centre (translate, scale, translate back), so hover growth
        // is symmetric.
        g.pose().pushMatrix();
        float grow = 1f + 0.08f * hover;
        g.pose().translate(x + w / 2f, y + h / 2f);
        g.pose().scale(grow, grow);
        g.pose().translate(-w / 2f, -h / 2f);
        // Fill reads brighter on hover.
        GlassStyle.rounded(g, 0, 0, w, h, 7, GlassStyle.mix(0xA0141418, 0xC0303036, hover));
        // Top highlight, stronger on hover.
        g.fillGradient(4, 1, w - 4, h / 2, GlassStyle.alpha(0x14FFFFFF, 1f + hover), 0xFFFFFF);
        // Outline brightens on hover.
        GlassStyle.outline(g, 0, 0, w, h, 7, GlassStyle.mix(0x40FFFFFF, 0xC0FFFFFF, hover));
        int icon = Math.min(20, w / 3);
        int color = GlassStyle.mix(0xFFD8D8DE, 0xFFFFFFFF, hover);
        // Icon above, name below; long names shrink to fit the cube.
        GlassStyle.icon(g, icon(c), (w - icon) / 2, h / 2 - icon + 2, icon, color);
        String label = CategoryLayout.name(c);
        int lw = font.width(label);
        if (lw > w - 6) {
            // Example: a 62 px label on a 56 px cube scales by 50 / 62 ≈ 0.81 and moves down by 4
            // × (1 - k) px.
            float k = (w - 6f) / lw;
            g.pose().pushMatrix();
            g.pose().translate(w / 2f, h / 2f + 8f + 4f * (1f - k));
            g.pose().scale(k, k);
            g.text(font, label, -lw / 2, 0, color, false);
            g.pose().popMatrix();
        } else {
            g.text(font, label, (w - lw) / 2, h / 2 + 8, color, false);
        }
        // Hover underline grows from a short stub.
        int line = 8 + Math.round(6 * hover);
        g.fill((w - line) / 2, h / 2 + 19, (w + line) / 2, h / 2 + 20,
                GlassStyle.alpha(0xFFFFFFFF, 0.35f + 0.4f * hover));
        g.pose().popMatrix();
    }

    /** Per-item hover value that glides instead of jumping. */
    private float anim(Object key, boolean target, float dt) {
        return anim.get(key, target, 12f);
    }

    /** Ease-out cubic. */
    private static float ease(float t) {
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    // ---------------------------------------- Side carousel

    /** Neighbour cards beside the open panel, up to two per side as room allows. */
    private void drawSides(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        sides.clear();
        List<Category> cats = CategoryLayout.ordered();
        int px = panelX();
        int pw = panelW();
        int room = px - 12;
        // Two cards need at least 120 px beside the panel and one needs 60. Below that nothing is
        // drawn and sides stays empty, so no side card can be clicked.
        int perSide = room >= 120 ? 2 : room >= 60 ? 1 : 0;
        if (perSide == 0) {
            return;
        }
        // Example: room 130 with two per side gives min(70, 65 - 8) = 57.
        int s = Math.min(70, room / perSide - 8);
        int cy = panelY() + panelH() / 2 - s / 2 - 5;
        int center = open == null ? 0 : CategoryLayout.index(open);
        float in = ease(openAnim);
        for (int k = 1; k <= perSide; k++) {
            for (int side = -1; side <= 1; side += 2) {
                // floorMod wraps around the ordered list, so the carousel is cyclic. With few
                // categories the same one can appear on both sides.
                Category c = cats.get(Math.floorMod(center + side * k, cats.size()));
                // While searching only the nearest card on each side is shown, centred on index 0.
                if (open != null || !searching || k <= 1) {
                    int x = side < 0 ? px - 10 - k * (s + 8) : px + pw + 10 + (k - 1) * (s + 8);
                    // Slide in from outside while the panel opens.
                    x += Math.round(side * (1f - in) * 30f);
                    sides.add(new SideCard(c, x, cy, s, s + 10));
                    boolean over = GlassStyle.inside(mouseX, mouseY, x, cy, s, s + 10);
                    float h = anim(c, over, dt);
                    g.pose().pushMatrix();
                    g.pose().translate(x + s / 2f, cy + (s + 10) / 2f);
                    // Narrowed and skewed towards the panel.
                    g.pose().mul(new Matrix3x2f(0.9f, side * 0.08f, 0f, 1f, 0f, 0f));
                    g.pose().translate(-s / 2f, -(s + 10) / 2f);
                    // Hover is scaled by the slide-in progress, so cards don't flare while still
                    // arriving.
                    drawCard(g, c, 0, 0, s, s + 10, h * in);
                    g.pose().popMatrix();
                }
            }
        }
    }

    /**
     * The morphing panel frame: grows from the start rect to the panel and
     * fades in.
     */
    private void drawPanelFrame(GuiGraphicsExtractor g, float t) {
        int tx = panelX();
        int ty = panelY();
        int tw = panelW();
        int th = panelH();
        int x = Math.round(fromX + (tx - fromX) * t);
        int y = Math.round(fromY + (ty - fromY) * t);
        int w = Math.round(fromW + (tw - fromW) * t);
        int h = Math.round(fromH + (th - fromH) * t);
        GlassStyle.panel(g, x, y, w, h, 9, GlassStyle.alpha(0xC00B0B0F, 0.6f + 0.4f * t),
                GlassStyle.alpha(0x50FFFFFF, 0.5f + 0.5f * t));
    }

    private void drawPanel(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        int tx = panelX();
        int ty = panelY();
        int tw = panelW();
        int th = panelH();
        drawPanelFrame(g, ease(openAnim));
        rows.clear();
        // Content and rows are skipped until the morph passes 0.55, and rows was just cleared, so
        // row clicks do nothing during the early part of the opening animation.
        if (openAnim < 0.55f) {
            return;
        }
        // Content fades in over the last part of the morph; a content swap
        // (category or page change) fades and drifts it in via a pose offset.
        float change = contentAt == 0 ? 1f : Anim.outCubic(Anim.progress(contentAt, 200));
        // Content alpha ramps from 0 at openAnim 0.55 to 1 at 0.9, then is multiplied by the swap
        // fade. For example, openAnim 0.725 with no swap gives 0.5.
        float fade = Math.min(1f, (openAnim - 0.55f) / 0.35f) * change;
        g.pose().pushMatrix();
        g.pose().translate(0, (1f - change) * 5f);

        int icon = searching ? GlassStyle.SEARCH : page != null ? GlassStyle.GEAR : icon(open);
        String head = searching ? Lang.tr("Suche") : page != null ? Lang.tr(page.name) : CategoryLayout.name(open);
        int white = GlassStyle.alpha(0xFFFFFFFF, fade);
        GlassStyle.icon(g, icon, tx + tw / 2 - 9, ty + 8, 18, white);
        g.centeredText(font, head, tx + tw / 2, ty + 30, white);
        g.fill(tx + tw / 2 - 10, ty + 41, tx + tw / 2 + 10, ty + 42, GlassStyle.alpha(0xB0FFFFFF, fade));
        if (page != null) {
            // Back arrow (top left) for the module page.
            boolean over = GlassStyle.inside(mouseX, mouseY, tx + 8, ty + 8, 16, 16);
            GlassStyle.icon(g, GlassStyle.BACK, tx + 10, ty + 10, 12, GlassStyle.alpha(over ? 0xFFFFFFFF : 0xFFAAAAB0, fade));
        }

        int top = ty + 50;
        if (searching) {
            GlassStyle.rounded(g, tx + 10, ty + 48, tw - 20, 18, 6, 0x90000000);
            GlassStyle.outline(g, tx + 10, ty + 48, tw - 20, 18, 6, search.isFocused() ? 0x90FFFFFF : 0x40FFFFFF);
            GlassStyle.icon(g, GlassStyle.SEARCH, tx + 15, ty + 52, 10, 0xFFAAAAB0);
            // Placed every frame because the panel width follows the column setting. The init
            // position is only a starting value.
            search.setPosition(tx + 30, ty + 53);
            search.setWidth(tw - 44);
            top = ty + 72;
        }
        int bottom = ty + th - 8;
        listTop = top - 2;
        listBottom = bottom;

        // Text lines first, then the rows: one list, scrollable and
        // scissored to the frame.
        List<FormattedCharSequence> texts = new ArrayList<>();
        // Every drawn entry with its module and (optional) setting.
        List<Object[]> entries = new ArrayList<>(); // [Module, Setting]
        if (page != null) {
            // The module's enable toggle and its settings, all as rows.
            texts.addAll(font.split(Component.literal(Lang.tr(page.description)), tw - 28));
            entries.add(new Object[]{page, null});
            for (Setting s : page.visibleSettings()) {
                entries.add(new Object[]{page, s});
            }
        } else {
            for (Module m : modules()) {
                entries.add(new Object[]{m, null});
            }
            if (searching && entries.isEmpty()) {
                texts.add(Component.literal(Lang.tr(query.isBlank() ? "Tippe, um alle Module zu durchsuchen" : "Nichts gefunden"))
                        .getVisualOrderText());
            }
        }
        // {@link Modules#menuColumns} adds more columns instead of stretching
        // a single one.
        int rx = tx + 10;
        int rw = tw - 20;
        int cols = page != null ? 1 : columns(rw);
        int rowH = page != null ? ROW_H : ROW_HEIGHTS[Modules.menuCardSize.index()];
        int colW = (rw - (cols - 1) * COL_GAP) / cols;
        // Entries per column are rounded up: (entries + cols - 1) / cols.
        int content = texts.size() * 10 + (entries.size() + cols - 1) / cols * (rowH + ROW_GAP);
        // The upper scroll bound is applied here, since mouseScrolled only floors at 0. Example: 5
        // entries in 2 columns at row height 20 give 3 × 23 = 69 px, so a 50 px view stops
        // scrolling at 19.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, content - (bottom - top))));
        g.enableScissor(tx + 1, top - 2, tx + tw - 1, bottom);
        // Rows are drawn at the eased shown offset, while scroll holds the target.
        int ry = top - Math.round(shown);
        for (FormattedCharSequence line : texts) {
            g.text(font, line, rx + 4, ry, GlassStyle.alpha(0xFF9A9AA2, fade), false);
            ry += 10;
        }
        for (int i = 0; i < entries.size(); i++) {
            Module m = (Module) entries.get(i)[0];
            Setting s = (Setting) entries.get(i)[1];
            int cx = rx + (i % cols) * (colW + COL_GAP);
            int cy = ry + (i / cols) * (rowH + ROW_GAP);
            // Hover also requires the pointer inside the list band, so rows scrolled under the
            // scissor do not highlight.
            boolean over = GlassStyle.inside(mouseX, mouseY, cx, cy, colW, rowH) && mouseY >= top && mouseY < bottom;
            drawRow(g, m, s, cx, cy, colW, rowH, over, fade, dt, mouseX, mouseY);
        }
        g.disableScissor();
        g.pose().popMatrix();
    }

    /** Column count: the chosen setting, limited to what fits the panel width. */
    private int columns(int rw) {
        int chosen = Modules.menuColumns.index();
        // How many columns of at least minRowWidth fit, counting one gap per column. Example: rw
        // 400 and a minimum of 170 give 406 / 176 = 2. The result is always at least 1.
        return Math.max(1, Math.min(chosen, (rw + COL_GAP) / (minRowWidth() + COL_GAP)));
    }

    /** Smallest readable row width: wide enough for the longest module row
     * (icon, name, gear and control), at least the card size's minimum. */
    private int minRowWidth() {
        // Only reached before the first frame, e.g. from panelW during init. After that the render
        // pass refreshes rowMinW every frame.
        if (rowMinW < 0) {
            measureRows();
        }
        return rowMinW;
    }

    /** Recompute the minimum row width from the card size and the module rows. */
    private void measureRows() {
        int w = ROW_MIN_W[Modules.menuCardSize.index()];
        for (Module m : Modules.all()) {
            if (m.shown()) {
                String value = m.valueLabel();
                int control = value != null ? font.width(value) + 12 : 22;
                // Module-row layout: 23 px icon indent, the name, 6 px space, a 16 px gear when
                // there are settings, the pill or 22 px switch, and a 7 px right margin.
                w = Math.max(w, 23 + font.width(Lang.tr(m.name)) + 6
                        + (m.visibleSettings().isEmpty() ? 0 : 16) + control + 7);
            }
        }
        rowMinW = w;
    }

    /** One row: either a module header (s == null) or a setting line. */
    private void drawRow(GuiGraphicsExtractor g, Module m, Setting s, int x, int y, int w, int rowH, boolean over, float fade,
                         float dt, int mouseX, int mouseY) {
        float h = anim(s == null ? m : s, over, dt);
        GlassStyle.rounded(g, x, y, w, rowH, 5, GlassStyle.alpha(GlassStyle.mix(0x70202026, 0x90303038, h), fade));
        GlassStyle.outline(g, x, y, w, rowH, 5, GlassStyle.alpha(GlassStyle.mix(0x18FFFFFF, 0x50FFFFFF, h), fade));
        int textColor = GlassStyle.alpha(0xFFE6E6EA, fade);

        // Tall module rows in the list (not on a settings page) get a dim
        // description line under the name.
        boolean twoLines = s == null && page == null && rowH >= 28;
        // Two-line rows centre a 19 px block (the description sits 11 px below the name). Single
        // rows centre one 8 px line.
        int nameY = twoLines ? y + (rowH - 19) / 2 : y + (rowH - 8) / 2;
        String name;
        if (s == null) {
            GlassStyle.icon(g, m.favorite() ? GlassStyle.STAR : icon(m.category), x + 7, y + (rowH - 10) / 2, 10,
                    GlassStyle.alpha(m.favorite() ? 0xFFE8C46A : 0xFFC8C8CE, fade));
            name = page != null ? Lang.tr("Aktiviert") : Lang.tr(m.name);
        } else {
            name = Lang.tr(s.name);
        }
        int nameX = s == null ? x + 23 : x + 9;

        int right = x + w - 7;
        int gearX = -1;
        if (s == null && page == null && !m.visibleSettings().isEmpty()) {
            // A non-negative value only marks that a gear is needed. The real position depends on
            // the control width and is set after drawControl.
            gearX = right - 22 - 16; // gear sits left of the control
        }
        int controlX = drawControl(g, m, s, right, y + rowH / 2, over, fade, dt);
        if (gearX >= 0) {
            // mouseClicked treats the 16 px from this x as the gear's hit zone.
            gearX = controlX - 16; // control can be wider (value pill)
            boolean gearOver = GlassStyle.inside(mouseX, mouseY, gearX, y + (rowH - 14) / 2, 14, 14);
            GlassStyle.icon(g, GlassStyle.GEAR, gearX + 2, y + (rowH - 10) / 2, 10, GlassStyle.alpha(gearOver ? 0xFFFFFFFF : 0xFF8A8A92, fade));
        }

        // The name never overlaps the control: clip with … to the space up to
        // the gear/control.
        int room = (gearX >= 0 ? gearX : controlX) - nameX - 6;
        // A budget of at least 10 px keeps a fragment and the ellipsis visible in very narrow
        // rows.
        String shown = clip(name, Math.max(10, room));
        g.text(font, shown, nameX, nameY, textColor, false);
        if (twoLines) {
            g.text(font, clip(Lang.tr(m.description), Math.max(10, room)), nameX, nameY + 11,
                    GlassStyle.alpha(0xFF9A9AA2, fade), false);
        }
        // Hover tooltip with the module description in the list; elsewhere
        // only the full name when it was clipped.
        if (over && s == null && page == null) {
            // Wrapped at 220 px.
            String description = Lang.tr(m.description);
            g.setTooltipForNextFrame(font, font.split(Component.literal(description), 220), mouseX, mouseY);
        } else if (over && !shown.equals(name)) {
            g.setTooltipForNextFrame(font, font.split(Component.literal(name), 220), mouseX, mouseY);
        }
        rows.add(new Row(m, s, x, y, w, rowH, gearX, controlX));
    }

    /** Trim a label to a pixel budget; append … if it was trimmed. */
    private String clip(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // The ellipsis width is reserved first, so the result fits maxWidth.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
    }

    /** Toggle switch / value pill / slider, depending on the setting type. */
    private int drawControl(GuiGraphicsExtractor g, Module m, Setting s, int right, int cy, boolean over, float fade, float dt) {
        if (s instanceof SliderSetting slider) {
            int tx = right - SLIDER_W;
            boolean held = slider == dragging;
            // Knob glides to the value; halo eases in on hover/drag.
            float f = knobs.get(slider, slider.fraction(), held ? 38f : 20f);
            float halo = halos.get(slider, held ? 1f : over ? 0.5f : 0f, 18f);
            GlassStyle.rounded(g, tx, cy - 1, SLIDER_W, 3, 1, GlassStyle.alpha(0x40FFFFFF, fade));
            int kx = tx + Math.round(f * SLIDER_W);
            GlassStyle.rounded(g, tx, cy - 1, kx - tx, 3, 1, GlassStyle.alpha(0xFFE8E8EC, fade));
            if (halo > 0.01f) {
                int r = 6 + Math.round(2 * halo);
                GlassStyle.rounded(g, kx - r, cy - r, 2 * r, 2 * r, r, GlassStyle.alpha(0x40FFFFFF, fade * halo));
            }
            GlassStyle.rounded(g, kx - 4, cy - 4, 8, 8, 4, GlassStyle.alpha(0xFFFFFFFF, fade));
            String label = slider.label();
            g.text(font, label, tx - 6 - font.width(label), cy - 4, GlassStyle.alpha(0xFF9A9AA2, fade), false);
            // The returned x is the label's left edge, so the name clips before the value text.
            return tx - 6 - font.width(label);
        }
        String value = s == null ? m.valueLabel()
                : s instanceof ChoiceSetting choice ? choice.label()
                : s instanceof ActionSetting action ? action.label() : null;
        if (value != null) {
            int vw = font.width(value) + 12;
            int vx = right - vw;
            // The pill lightens on hover with its own eased track.
            float hv = pills.get(s == null ? m : s, over, 18f);
            GlassStyle.rounded(g, vx, cy - 7, vw, 14, 5,
                    GlassStyle.alpha(GlassStyle.mix(0xA02A2A30, 0xC0404048, hv), fade));
            GlassStyle.outline(g, vx, cy - 7, vw, 14, 5,
                    GlassStyle.alpha(GlassStyle.mix(0x40FFFFFF, 0xA0FFFFFF, hv), fade));
            g.centeredText(font, value, vx + vw / 2, cy - 4, GlassStyle.alpha(0xFFF0F0F2, fade));
            return vx;
        }
        // The switch glides: a spring run 0 → 1 instead of jumping between
        // the two positions.
        boolean on = s instanceof BoolSetting bool ? bool.get() : m.enabled();
        Object key = s == null ? m : s;
        Anim.Spring spring = switches.get(key);
        if (spring == null) {
            // A new spring starts at the current state, so a switch drawn for the first time does
            // not animate.
            spring = new Anim.Spring(on ? 1f : 0f, 520f, 0.38f);
            switches.put(key, spring);
        }
        // The spring may overshoot. The knob position is held to -0.1…1.1 so a bounce stays a
        // small wobble.
        float t = Math.max(-0.1f, Math.min(1.1f, spring.update(on ? 1f : 0f)));
        GlassStyle.toggle(g, right - 22, cy - 6, t);
        return right - 22;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            // Widgets come first: the dock buttons and the search field take their clicks before
            // cards or rows are tested.
            return true;
        }
        double mx = event.x();
        double my = event.y();
        boolean left = event.button() == 1;

        if (!panelOpen()) {
            List<Category> cats = CategoryLayout.ordered();
            int s = cardSize();
            int y = cardsY();
            for (int i = 0; i < cats.size(); i++) {
                if (GlassStyle.inside(mx, my, cardX(i), y, s, s + 10)) {
                    openCategory(cats.get(i), cardX(i), y, s, s + 10);
                    return true;
                }
            }
            return false;
        }
        // Side cards: click switches the category.
        for (SideCard c : sides) {
            if (GlassStyle.inside(mx, my, c.x(), c.y(), c.w(), c.h())) {
                openCategory(c.category(), c.x(), c.y(), c.w(), c.h());
                return true;
            }
        }
        if (page != null && GlassStyle.inside(mx, my, panelX() + 8, panelY() + 8, 16, 16)) {
            back();
            return true;
        }
        // Any click outside the panel frame steps back one level, even on empty screen space.
        if (!GlassStyle.inside(mx, my, panelX(), panelY(), panelW(), panelH())) {
            back();
            return true;
        }
        // Hit-testing uses the rows recorded by the last drawn frame. The listTop/listBottom check
        // drops rows scrolled under the scissor edge, which are still in the list.
        for (Row r : rows) {
            if (my < listTop || my >= listBottom || !GlassStyle.inside(mx, my, r.x(), r.y(), r.w(), r.h())) {
                continue;
            }
            Module m = r.module();
            Setting s = r.setting();
            // Button 3 on a list row only toggles the favourite and does not fall through to the
            // module click.
            if (s == null && page == null && !left && event.button() == 3) {
                // Button 3 toggles the module as favourite (sorted to the top).
                m.toggleFavorite();
                return true;
            }
            if (s == null && page == null && r.gearX() >= 0
                    && mx >= r.gearX() && mx < r.gearX() + 16) {
                // The gear opens the module's settings page.
                page = m;
                shown = 0;
                scroll = 0;
                contentAt = Anim.nanos();
                return true;
            }
            if (s == null) {
                if (left) {
                    m.click();
                }
            } else if (s instanceof BoolSetting bool) {
                if (left) {
                    bool.set(!bool.get());
                }
            } else if (s instanceof ChoiceSetting choice) {
                choice.cycle(left ? 1 : -1);
            } else if (s instanceof ActionSetting action) {
                if (left) {
                    action.run();
                }
            } else if (s instanceof SliderSetting slider && left) {
                // Same track start as drawControl: the row's right edge x + w - 7, minus SLIDER_W.
                int tx = r.x() + r.w() - 7 - SLIDER_W;
                // The 4 px slack equals the knob radius, so grabbing the knob at fraction 0 still
                // starts a drag. dragX keeps the track start for mouseDragged.
                if (mx >= tx - 4) {
                    dragging = slider;
                    dragX = tx;
                    slider.setFraction((float) ((mx - tx) / SLIDER_W));
                }
            }
            // Any row click that reaches this point saves, whether or not a value changed.
            CrimeConfig.save();
            // A change of the menu UI setting reopens the menu through Screens.menu.
            if (s == Modules.menuUi) {
                minecraft.gui.setScreen(Screens.menu(parent));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging != null) {
            dragging.setFraction((float) ((event.x() - dragX) / SLIDER_W));
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging != null) {
            dragging = null;
            // Saved once when the drag ends rather than on every drag step.
            CrimeConfig.save();
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (panelOpen()) {
            // Only floored here, because drawPanel applies the upper bound once the content height
            // is known. Returning true consumes the wheel even with no panel open.
            scroll = Math.max(0, scroll - (float) scrollY * 24f); // eased in render via shown
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41) {
            back();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Opens the screen straight into a category (or a module's settings page).
     * {@code find} opens the search with that query instead.
     */
    public void testOpen(Category category, Module settings, String find) {
        if (find != null) {
            toggleSearch();
            // toggleSearch rebuilt the widgets, so this sets the new field, and its responder
            // copies the value into query.
            search.setValue(find);
        } else {
            int i = CategoryLayout.index(category);
            openCategory(category, cardX(i), cardsY(), cardSize(), cardSize() + 10);
            // Set after openCategory, which clears page.
            page = settings;
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}

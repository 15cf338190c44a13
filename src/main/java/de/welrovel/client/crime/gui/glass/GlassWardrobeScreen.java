/*
 * Draws a cosmetics screen with three tabs that share one layout: a slot column on the left, a
 * live figure preview in the middle and a tile grid on the right. The rewards tab replaces that
 * layout with a progress panel and a history pane read from the account JSON. Each frame,
 * extractRenderState clears the hit list and redraws every region, and each draw method registers
 * a rectangle with a callback (a Hit) for what it painted; mouseClicked runs the first Hit under
 * the cursor. Tab, slot, filter, sort and view angle are static, so they survive reopening, while
 * scroll, hover easing and modal state belong to the instance. Purchase and gift modals hide the
 * pointer from the content beneath and clear its hits, and Store calls answer through callbacks
 * that reset busy and post a toast.
 */
package de.welrovel.client.crime.gui.glass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.cosmetic.Cosmetic;
import de.welrovel.client.cosmetic.Cosmetics;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.PlayersScreen;
import de.welrovel.client.crime.gui.ProfilesScreen;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.RankIcons;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.gui.CosmeticsScreen;
import de.welrovel.client.gui.CustomCapeScreen;
import de.welrovel.client.gui.SkinScreen;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Wardrobe, store and rewards tabs: a slot list, a live preview of the wearer
 * and a tile grid, all animated.
 */
public class GlassWardrobeScreen extends Screen implements Animated {
    /**
     * Top edge of every column. The header divider sits just above it at y 52, the search row and
     * pill buttons sit at TOP, and the grid starts 22 pixels lower.
     */
    private static final int TOP = 56;
    /**
     * Spacing between grid tiles on both axes; the column count calculation also uses it.
     */
    private static final int TILE_GAP = 6;

    /**
     * The labels go through Lang.tr both for the button text and for measuring button width.
     */
    private enum Tab {
        WARDROBE("Wardrobe"),
        STORE("Store"),
        REWARDS("Rewards");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * Indexed by filter: 1 drops every cosmetic Store reports as locked, 2 keeps only locked ones,
     * 0 keeps all.
     */
    private static final String[] FILTERS = {"Alle", "Besessen", "Gesperrt"};
    /**
     * Indexed by sort: 0 orders by highest catalog index first, 1 by lower-cased name, 2 by price
     * descending.
     */
    private static final String[] SORTS = {"Neueste", "Name", "Preis"};

    /** Display labels for the server's milestone ids. */
    private static final Map<String, String> MILESTONES = Map.of(
            "play_10h", "10 Stunden gespielt",
            "play_50h", "50 Stunden gespielt",
            "play_100h", "100 Stunden gespielt",
            "streak_7", "7 Tage Serie");

    /** State that survives closing and reopening the screen. */
    private static Tab tab = Tab.WARDROBE;
    private static Slot slot = Slot.WINGS;
    private static boolean emotes = false;
    /**
     * Null selects the "all" row in the store column, so store tiles of every slot are shown.
     */
    private static Slot storeSlot = null;
    private static int filter = 0;
    private static int sort = 0;
    /**
     * Yaw, pitch and zoom stay static so the preview keeps its angle across screens; a click with
     * button index 3 over the preview resets all three.
     */
    private static float yaw = 0;
    private static float pitch = 0;
    private static float zoom = 1f;

    /**
     * The screen onClose returns to.
     */
    private final Screen parent;

    /**
     * Null on the Rewards tab, so drawGrid checks for null before asking whether it has focus.
     */
    private EditBox search;
    /**
     * Kept outside the EditBox because rebuildWidgets recreates the box, and init reloads it from
     * this value.
     */
    private String query = "";

    /** Target scroll offset of the grid or the rewards list. */
    private float scroll = 0;
    /** Where the content is actually scrolled to, easing toward {@link #scroll}. */
    private float shown = 0;
    /**
     * Recomputed every frame by drawGrid or drawRewards; it bounds the scroll clamp and sizes the
     * scrollbar.
     */
    private int contentH;

    /** True while a drag inside the preview rotates the wearer. */
    private boolean dragging = false;
    /** Eased display value of {@link #zoom}, so scrolling glides the figure in/out. */
    private float zoomShown = zoom;

    /** The current frame's tiles. */
    private final List<Tile> tiles = new ArrayList<>();
    /**
     * Clickable rectangles of the current frame, in draw order. mouseClicked stops at the first
     * match, so on overlap the earlier-drawn element wins.
     */
    private final List<Hit> hits = new ArrayList<>();
    /** Per-element hover strength, eased toward the pointer each frame. */
    private final Map<Object, Float> anim = new HashMap<>();

    /** Cosmetic shown in the purchase confirmation, or null. */
    private Cosmetic buying = null;
    /** Request in flight; disables the buttons until the answer arrives. */
    private boolean busy = false;
    /** Last status message, shown as a toast at the bottom. */
    private String message;
    /**
     * Time the toast was posted; extractRenderState shows it for 3500 ms after this.
     */
    private long messageAt;

    /** Visible band for modal buttons; buttons outside it register no hit. */
    private int clipTop = 0;
    /**
     * The defaults mean no clipping. drawRewards narrows the band to its scrolled panel and
     * restores these values when it is done.
     */
    private int clipBottom = Integer.MAX_VALUE;

    /**
     * Column geometry. init computes it once per rebuild, and every draw and input method reads
     * it.
     */
    private int listX, listW, prevX, prevW, gridX, gridW, gridY, bottom;

    /**
     * A tile holds exactly one of a cosmetic or an emote; when both are null it is the "none" tile
     * that unequips the slot.
     */
    private record Tile(Cosmetic cosmetic, Emote emote) {
    }

    /**
     * A screen rectangle with its click action; these are collected fresh each frame.
     */
    private record Hit(int x, int y, int w, int h, Runnable run) {
    }

    /** Entrance animation state for this screen. */
    private final ScreenMotion motion = new ScreenMotion();

    /**
     * Hands the entrance animation state to the Animated interface.
     */
    @Override
    public ScreenMotion motion() {
        return motion;
    }

    public GlassWardrobeScreen(Screen parent) {
        super(Component.literal("Wardrobe"));
        this.parent = parent;
    }

    /**
     * Runs on open and on each rebuildWidgets. Example at width 640: listW = clamp(640/5 = 128 →
     * 124), prevX = 140, prevW = (500·3/10 = 150), gridX = 298, gridW = 334. On Rewards, listW is
     * 0 and prevX drops to 8.
     */
    @Override
    protected void init() {
        bottom = height - 8;
        listX = 8;
        listW = tab == Tab.REWARDS ? 0 : Math.max(90, Math.min(124, width / 5));
        prevX = tab == Tab.REWARDS ? 8 : listX + listW + 8;
        prevW = Math.max(100, Math.min(180, (width - prevX) * 3 / 10));
        gridX = prevX + prevW + 8;
        gridW = width - 8 - gridX;
        gridY = TOP + 22;

        // Top bar: back, wardrobe, friends and profiles.
        addRenderableWidget(new GlassButton(8, 8, 62, 18, "Zur\u00fcck", GlassStyle.BACK, this::onClose));
        // The current-screen button does nothing and always shows as selected.
        addRenderableWidget(new GlassButton(74, 8, 76, 18, "Wardrobe", GlassStyle.PERSON, () -> {
        }).selected(() -> true));
        addRenderableWidget(new GlassButton(154, 8, 70, 18, "Freunde", GlassStyle.PEOPLE,
                () -> minecraft.gui.setScreen(new PlayersScreen(this))));
        int pw = 64;
        addRenderableWidget(new GlassButton(width - 8 - pw, 8, pw, 18, "Profile", GlassStyle.LAYERS,
                () -> minecraft.gui.setScreen(new ProfilesScreen(this))));

        // Each tab button is as wide as its label plus 16, with 4 pixels between buttons.
        int tx = 8;
        for (Tab t : Tab.values()) {
            int w = font.width(Lang.tr(t.label)) + 16;
            // Switching tabs resets scroll, closes the purchase modal, then rebuilds so init
            // recomputes the layout for the new tab.
            addRenderableWidget(new GlassButton(tx, 33, w, 16, t.label, -1, () -> {
                tab = t;
                shown = 0;
                scroll = 0;
                buying = null;
                rebuildWidgets();
            }).selected(() -> tab == t).plain());
            tx += w + 4;
        }

        // Search field above the grid; the Rewards tab has none.
        if (tab != Tab.REWARDS) {
            // Same width formula drawGrid uses for the search pill it paints behind this box; the
            // box is inset 18 pixels past the search icon.
            int sw = Math.max(60, gridW - 132);
            search = new EditBox(font, gridX + 18, TOP + 4, sw - 22, 12, Component.literal("Suchen"));
            search.setBordered(false);
            search.setHint(Component.literal(Lang.tr("Suchen \u2026")).withColor(0xFF6A6A72));
            search.setValue(query);
            // Scroll jumps back to the top on every keystroke. The tiles need no other refresh
            // because buildTiles reads query every frame.
            search.setResponder(text -> {
                query = text;
                scroll = 0;
            });
            addRenderableWidget(search);
        } else {
            search = null;
        }

        // Gifting is only offered to accounts with unlimited shards.
        devShown = Store.infinite();
        giftAmount = null;
        giftName = null;
        if (devShown) {
            int gw = font.width(Lang.tr("Schenken")) + 26;
            // Placed 52 pixels plus a 4-pixel gap in from the right edge, on the same row as the
            // shards pill.
            addRenderableWidget(new GlassButton(width - 8 - 52 - 4 - gw, 33, gw, 16, "Schenken", GlassStyle.GIFT,
                    () -> {
                        giftOpen = true;
                        setFocused(giftName);
                    }));
            int fx = width / 2 - 90;
            giftName = new EditBox(font, fx + 14, height / 2 - 12, 172, 12, Component.literal("Name"));
            giftName.setBordered(false);
            giftName.setMaxLength(16);
            giftName.setHint(Component.literal(Lang.tr("Spielername")).withColor(0xFF6A6A72));
            giftAmount = new EditBox(font, fx + 14, height / 2 + 12, 172, 12, Component.literal("Shards"));
            giftAmount.setBordered(false);
            giftAmount.setMaxLength(6);
            giftAmount.setHint(Component.literal(Lang.tr("Anzahl Shards")).withColor(0xFF6A6A72));
            addWidget(giftName);
            addWidget(giftAmount);
        }

        // The Store and Rewards tabs depend on server prices and account data, so opening either
        // asks Store for fresh data.
        if (tab != Tab.WARDROBE) Store.refresh();
    }

    /**
     * Emote mode returns every emote whose label contains the query and skips filter and sort.
     * Otherwise the store tab takes priced cosmetics limited to storeSlot, and the wardrobe takes
     * the active slot's list. Both then pass the query and filter and are sorted.
     */
    private List<Tile> buildTiles() {
        List<Tile> out = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT).trim();

        if (tab == Tab.WARDROBE && emotes) {
            for (Emote e : Emote.all()) {
                if (!q.isEmpty() && !e.label.toLowerCase(Locale.ROOT).contains(q)) continue;
                out.add(new Tile(null, e));
            }
            return out;
        }

        List<Cosmetic> list = new ArrayList<>();
        if (tab == Tab.STORE) {
            for (String id : Store.prices().keySet()) {
                Cosmetic c = Cosmetics.get(id);
                if (c != null && (storeSlot == null || c.slot() == storeSlot)) list.add(c);
            }
            list.sort(Comparator.comparing(Cosmetics.all()::indexOf));
        } else {
            list.addAll(Cosmetics.bySlot(slot));
        }
        // && binds tighter than ||, so a cosmetic is dropped if it fails the query, or filter 1
        // and it is locked, or filter 2 and it is not.
        list.removeIf(c -> !q.isEmpty() && !c.name().toLowerCase(Locale.ROOT).contains(q)
                || filter == 1 && Store.locked(c.id())
                || filter == 2 && !Store.locked(c.id()));
        switch (sort) {
            case 1 -> list.sort(Comparator.comparing(c -> c.name().toLowerCase(Locale.ROOT)));
            case 2 -> list.sort(Comparator.comparingInt((Cosmetic c) -> Store.price(c.id())).reversed());
            default -> {
                List<Cosmetic> all = Cosmetics.all();
                // Sorts by position in Cosmetics.all(), last entries first.
                list.sort(Comparator.comparingInt(all::indexOf).reversed());
            }
        }
        // The "none" tile leads the list only in the wardrobe with an empty query and a filter
        // other than "locked only".
        if (tab == Tab.WARDROBE && q.isEmpty() && filter != 2) out.add(new Tile(null, null)); // "none"
        list.forEach(c -> out.add(new Tile(c, null)));
        return out;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GlassBackground.draw(g, width, height);
        g.fill(0, 0, width, height, 0x50000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // dt is 0 on the first frame and capped at 0.1 s, so a stall cannot make the easing jump.
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        // The displayed scroll eases toward the target. At dt 0.016 the factor is 0.288, so about
        // 29% of the gap closes each frame.
        shown += (scroll - shown) * Math.min(1f, dt * 18f);
        hits.clear();
        // Rebuilds widgets once Store.infinite() no longer matches the value init saw.
        if (devShown != Store.infinite()) rebuildWidgets();
        boolean modal = buying != null || giftOpen;
        // While a modal is open, content behind it gets pointer -1,-1, so nothing hovers. The
        // preview and the modals still receive the real pointer.
        int mx = modal ? -1 : mouseX;
        int my = modal ? -1 : mouseY;

        drawHeader(g, mx, my);

        Cosmetic hovered = null;
        if (tab == Tab.REWARDS) drawRewards(g, mx, my, dt);
        else {
            if (tab == Tab.WARDROBE) drawSlots(g, mx, my, dt);
            else drawStoreSlots(g, mx, my, dt);
            drawPreview(g, mouseX, mouseY);
            hovered = drawGrid(g, mx, my, dt);
        }
        // Whatever grid cosmetic is hovered is pushed to CosmeticsState as a preview. Both values
        // go back to null when nothing is hovered.
        Slot previewSlot = hovered != null ? hovered.slot() : null;
        CosmeticsState.setPreview(previewSlot, hovered == null ? null : hovered.id());

        // Widgets draw after the content with the same masked pointer, so they also show no hover
        // under a modal.
        super.extractRenderState(g, mx, my, a);

        // Modals draw last so they sit on top; each clears hits, leaving only its own buttons
        // clickable.
        if (buying != null) drawConfirm(g, mouseX, mouseY);
        else if (giftOpen) drawGift(g, mouseX, mouseY, a);

        // The toast appears only within 3500 ms of show().
        if (message != null && System.currentTimeMillis() - messageAt < 3500) {
            int w = font.width(message) + 20;
            GlassStyle.panel(g, (width - w) / 2, height - 30, w, 18, 6, 0xE0101014, 0x60FFFFFF);
            g.centeredText(font, message, width / 2, height - 25, 0xFFEDEDF0);
        }
    }

    // --- Header: identity and currency. ---

    private void drawHeader(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Lays out a pill that ends at the Profile button (64 wide, 6 gap). Its width is name + 26
        // + the rank badge width, and an optional version pill sits to its right.
        String name = minecraft.getUser() != null ? minecraft.getUser().getName() : "";
        String version = Theme.VERSION;
        String rank = Store.rank().toUpperCase(Locale.ROOT);
        // Picks one of three icon glyphs from the upper-cased rank; any rank other than DEV or VIP
        // gets the third.
        char glyph = rank.equals("DEV") ? '\uE102' : rank.equals("VIP") ? '\uE101' : '\uE100';
        Component badge = Component.empty().append(RankIcons.icon(glyph))
                .append(" " + (rank.isEmpty() ? "MEMBER" : rank));
        int rw = font.width(badge) + 10;
        int vw = font.width(version) + 10;
        int nw = font.width(name) + 26 + rw;
        // The version pill is drawn only if at least 230 pixels would remain to its left.
        // Otherwise vw = -4 cancels the 4-pixel gap, leaving x = width − 78 − nw.
        boolean showVersion = width - 8 - 64 - 6 - vw - 4 - nw >= 230;
        if (!showVersion) vw = -4;
        int x = width - 8 - 64 - 6 - vw - 4 - nw;
        GlassStyle.rounded(g, x, 8, nw, 18, 6, 0xA0101014);
        GlassStyle.outline(g, x, 8, nw, 18, 6, 0x50FFFFFF);
        GlassStyle.icon(g, GlassStyle.PERSON, x + 5, 12, 10, 0xFF9A9AA2);
        g.text(font, name, x + 19, 13, 0xFFEDEDF0, false);
        if (rw > 0) {
            int color = rank.equals("DEV") ? 0xFFFF6B6B
                    : rank.equals("VIP") ? 0xFFE8C46A
                    : 0xFFB8B8C4;
            int bx = x + 19 + font.width(name) + 5;
            GlassStyle.rounded(g, bx, 11, rw - 2, 12, 4, GlassStyle.alpha(color, 0.22f));
            GlassStyle.outline(g, bx, 11, rw - 2, 12, 4, GlassStyle.alpha(color, 0.8f));
            g.text(font, badge, bx + 4, 13, color, false);
        }
        if (showVersion) {
            int vx = x + nw + 4;
            GlassStyle.rounded(g, vx, 11, vw, 12, 5, 0xA0101014);
            GlassStyle.outline(g, vx, 11, vw, 12, 5, 0x40FFFFFF);
            g.text(font, version, vx + 5, 13, 0xFF9A9AA2, false);
        }

        // Shows a dash without an account, an infinity sign for unlimited shards, and the
        // formatted count otherwise.
        String shards = Store.account() == null ? "\u2013"
                : Store.infinite() ? "\u221E" : GlassStyle.number(Store.shards());
        int sw = font.width(shards) + 30;
        int sx = width - 8 - sw;
        GlassStyle.rounded(g, sx, 33, sw, 16, 6, 0xA0101014);
        GlassStyle.outline(g, sx, 33, sw, 16, 6, 0x50BFE2FF);
        GlassStyle.icon(g, GlassStyle.DIAMOND, sx + 6, 36, 10, 0xFFBFE2FF);
        g.text(font, shards, sx + 20, 37, 0xFFEDEDF0, false);

        g.fill(8, 52, width - 8, 53, 0x18FFFFFF);
    }

    // --- Left column: slot list. ---

    /**
     * Eases the value stored under {@code key} toward 1 or 0 and returns it,
     * so hover and selection settle rather than snap.
     */
    private float anim(Object key, boolean on, float dt) {
        // Eases with rate 12 from 0 for unseen keys. Entries are written under any key and never
        // removed.
        float v = Theme.approach(anim.getOrDefault(key, 0f), on ? 1f : 0f, 12f, dt);
        anim.put(key, v);
        return v;
    }

    /**
     * There are entries = all slots plus an Emotes row and a Skin row. Row height is the free
     * height split among them, minus the 2-pixel gap, clamped to 10..22; e.g. 202 free pixels over
     * 8 entries gives 23, clamped to 22.
     */
    private void drawSlots(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        GlassStyle.panel(g, listX, TOP, listW, bottom - TOP);
        int entries = Slot.values().length + 2;
        int rowH = Math.max(10, Math.min(22, (bottom - 28 - TOP - 6) / entries - 2));
        int y = TOP + 6;
        for (int i = 0; i < entries; i++) {
            Slot s = i < Slot.values().length ? Slot.values()[i] : null;
            boolean isEmotes = i == Slot.values().length;
            boolean isSkin = i == Slot.values().length + 1;
            // The Emotes row is selected in emote mode, slot rows only outside it, and the Skin
            // row never, since it opens another screen.
            boolean selected = isEmotes ? emotes : !isSkin && !emotes && s == slot;
            boolean over = GlassStyle.inside(mouseX, mouseY, listX + 4, y, listW - 8, rowH);
            float h = anim("slot" + i, over, dt);
            if (selected || h > 0.01f) {
                GlassStyle.rounded(g, listX + 4, y, listW - 8, rowH, 5,
                        selected ? 0x70606068 : GlassStyle.alpha(0x40FFFFFF, h * 0.6f));
                if (selected) GlassStyle.outline(g, listX + 4, y, listW - 8, rowH, 5, 0x90FFFFFF);
            }

            ItemStack icon = Icons.of(isEmotes ? "minecraft:note_block"
                    : isSkin ? "minecraft:player_head" : s.icon);
            drawItem(g, icon, listX + 8, y + (rowH - 12) / 2, 0.75f);
            String label = Lang.tr(isEmotes ? "Emotes" : isSkin ? "Skin" : s.label);
            g.text(font, label, listX + 25, y + (rowH - 8) / 2, selected ? 0xFFFFFFFF : 0xFF9A9AA2, false);
            // The green "worn" dot appears only when rows are at least 18 tall and the column is
            // wider than 100.
            if (s != null && rowH >= 18 && listW > 100) {
                Cosmetic worn = Cosmetics.get(CosmeticsConfig.selection().get(s));
                if (worn != null)
                    g.fill(listX + listW - 12, y + rowH / 2 - 1, listX + listW - 9,
                            y + rowH / 2 + 2, 0xFF7BE38F);
            }
            // The Skin row opens SkinScreen and leaves the state alone. The other rows switch
            // between emotes and the captured slot and reset scroll.
            hits.add(new Hit(listX + 4, y, listW - 8, rowH, () -> {
                if (isSkin) { minecraft.gui.setScreen(new SkinScreen(this)); return; }
                emotes = isEmotes;
                if (!isEmotes) slot = s;
                shown = 0;
                scroll = 0;
            }));
            y += rowH + 2;
        }

        // Toggle for other players' cosmetics, pinned at the column's foot.
        int ty = bottom - 22;
        g.fill(listX + 6, ty - 4, listX + listW - 6, ty - 3, 0x20FFFFFF);
        g.text(font, Lang.tr("Andere an"), listX + 8, ty + 4, 0xFF9A9AA2, false);
        boolean on = Modules.othersCosmetics.enabled();
        // Starting an unseen key at the current state keeps the switch from sliding on the first
        // frame.
        float t = Theme.approach(anim.getOrDefault("others", on ? 1f : 0f), on ? 1f : 0f, 16f, dt);
        anim.put("others", t);
        GlassStyle.toggle(g, listX + listW - 30, ty + 2, t);
        hits.add(new Hit(listX + 4, ty, listW - 8, 16, () -> {
            Modules.othersCosmetics.click();
            // Saves the config right after toggling so the change persists.
            CrimeConfig.save();
        }));
    }

    /**
     * Left column in Store mode: "All" comes first, then one row per slot
     * that actually has offers.
     */
    private void drawStoreSlots(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        // Counts offers per slot in an EnumMap, so rows follow Slot declaration order and slots
        // without offers get no row.
        GlassStyle.panel(g, listX, TOP, listW, bottom - TOP);

        Map<Slot, Integer> counts = new EnumMap<>(Slot.class);
        for (String id : Store.prices().keySet()) {
            Cosmetic c = Cosmetics.get(id);
            if (c != null) counts.merge(c.slot(), 1, Integer::sum);
        }
        // Falls back to "all" if the chosen slot has no offers now. While counts is empty (prices
        // not loaded yet) the choice is kept.
        if (storeSlot != null && !counts.isEmpty() && !counts.containsKey(storeSlot)) storeSlot = null;

        List<Slot> entries = new ArrayList<>();
        entries.add(null);
        entries.addAll(counts.keySet());

        // Height is split over the rows with Math.max(1, …) against division by zero, then clamped
        // to 10..22.
        int rowH = Math.max(10, Math.min(22, (bottom - TOP - 12) / Math.max(1, entries.size()) - 2));
        int y = TOP + 6;
        for (Slot s : entries) {
            boolean selected = s == storeSlot;
            boolean over = GlassStyle.inside(mouseX, mouseY, listX + 4, y, listW - 8, rowH);
            // For the All row s is null, so its key is the string "storenull".
            float h = anim("store" + s, over, dt);
            if (selected || h > 0.01f) {
                GlassStyle.rounded(g, listX + 4, y, listW - 8, rowH, 5,
                        selected ? 0x70606068 : GlassStyle.alpha(0x40FFFFFF, h * 0.6f));
                if (selected) GlassStyle.outline(g, listX + 4, y, listW - 8, rowH, 5, 0x90FFFFFF);
            }

            if (s == null) GlassStyle.icon(g, GlassStyle.LAYERS, listX + 9, y + (rowH - 10) / 2, 10, selected ? 0xFFFFFFFF : 0xFF9A9AA2);
            else drawItem(g, Icons.of(s.icon), listX + 8, y + (rowH - 12) / 2, 0.75f);
            g.text(font, Lang.tr(s == null ? "Alle" : s.label), listX + 25, y + (rowH - 8) / 2,
                    selected ? 0xFFFFFFFF : 0xFF9A9AA2, false);
            // The All row shows the sum of all per-slot counts.
            String count = String.valueOf(s == null
                    ? counts.values().stream().mapToInt(Integer::intValue).sum()
                    : counts.get(s));
            g.text(font, count, listX + listW - 9 - font.width(count), y + (rowH - 8) / 2, 0xFF6A6A72, false);

            hits.add(new Hit(listX + 4, y, listW - 8, rowH, () -> {
                storeSlot = s;
                shown = 0;
                scroll = 0;
            }));
            y += rowH + 2;
        }
    }

    /**
     * Scales about the item's top-left corner, so a 16-pixel item covers 16 × scale pixels from
     * (x, y).
     */
    private void drawItem(GuiGraphicsExtractor g, ItemStack stack, int x, int y, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.item(stack, 0, 0);
        g.pose().popMatrix();
    }

    // --- Center column: live preview of the wearer, head to toe. ---

    private void drawPreview(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int h = bottom - TOP;
        GlassStyle.panel(g, prevX, TOP, prevW, h);
        // The wearer controls (name plus left and right arrows) appear only for a wardrobe slot,
        // not in emote mode or the store.
        Slot s = tab == Tab.WARDROBE && !emotes ? slot : null;
        String title = tab == Tab.STORE
                ? Lang.tr(storeSlot == null ? "Store" : storeSlot.label)
                : emotes ? Lang.tr("Emotes") : Lang.tr(slot.label);
        g.centeredText(font, title, prevX + prevW / 2, TOP + 8, 0xFF9A9AA2);

        if (s != null) {
            Cosmetic worn = Cosmetics.get(CosmeticsConfig.selection().get(s));
            String name = worn == null ? Lang.tr("Keins") : worn.name();
            g.centeredText(font, font.plainSubstrByWidth(name, prevW - 44),
                    prevX + prevW / 2, TOP + 19, 0xFFEDEDF0);
            for (int side = -1; side <= 1; side += 2) {
                int ax = side < 0 ? prevX + 6 : prevX + prevW - 20;
                boolean over = GlassStyle.inside(mouseX, mouseY, ax, TOP + 13, 14, 14);
                GlassStyle.icon(g, side < 0 ? GlassStyle.LEFT : GlassStyle.RIGHT, ax + 2, TOP + 15, 10,
                        over ? 0xFFFFFFFF : 0xFF9A9AA2);
                // Copies side (-1 or +1) into its own variable for the arrow's step callback.
                int step = side;
                hits.add(new Hit(ax, TOP + 13, 14, 14, () -> step(step)));
            }
        }

        // Ease the displayed zoom toward the target so zooming glides.
        zoomShown += (zoom - zoomShown) * 0.25f;
        // Example: prevW 150 and h 236 give min(62.5, 73.75) = 62.5, so size 63 at zoom 1.
        int size = Math.round(Math.min(prevW / 2.4f, h / 3.2f) * zoomShown);
        // Draws the real player when one exists; otherwise, for example from the main menu, it
        // draws a menu figure.
        if (minecraft.player != null) CosmeticsScreen.drawFigure(g,
                prevX + 2, TOP + 32, prevX + prevW - 2, bottom - 18,
                size, mouseX, mouseY, minecraft.player, yaw, pitch, dragging);
        else CosmeticsScreen.drawMenuFigure(g,
                prevX + 2, TOP + 32, prevX + prevW - 2, bottom - 18,
                size, mouseX, mouseY, yaw, pitch, dragging);
        if (!dragging && GlassStyle.inside(mouseX, mouseY, prevX, TOP + 30, prevW, h - 30))
            g.centeredText(font, Lang.tr("Ziehen: drehen \u00B7 Mausrad: zoomen"), prevX + prevW / 2, bottom - 14, 0xFF6A6A72);

        g.fillGradient(prevX + prevW / 4, bottom - 30, prevX + prevW * 3 / 4, bottom - 26, 0x00000000, 0x30FFFFFF);
    }

    /**
     * Cycles through the slot's unlocked cosmetics except custom_cape, with "none" as position -1.
     * With 3 entries and the last worn, +1 gives floorMod(4, 4) − 1 = −1, which means none; from
     * none, −1 gives floorMod(−1, 4) − 1 = 2, the last entry. A worn id missing from the list
     * counts as none.
     */
    private void step(int dir) {
        List<Cosmetic> list = new ArrayList<>(Cosmetics.bySlot(slot));
        list.removeIf(c -> Store.locked(c.id()) || c.id().equals("custom_cape"));
        if (list.isEmpty()) return;
        String current = CosmeticsConfig.selection().get(slot);
        int i = -1;
        for (int k = 0; k < list.size(); k++) if (list.get(k).id().equals(current)) i = k;
        int next = Math.floorMod(i + 1 + dir, list.size() + 1) - 1; // -1 = none
        CosmeticsConfig.set(slot, next < 0 ? null : list.get(next).id());
    }

    // --- Right column: the offer grid. Returns the hovered cosmetic. ---

    private Cosmetic drawGrid(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        int sw = Math.max(60, gridW - 132);
        GlassStyle.rounded(g, gridX, TOP, sw, 18, 6, 0x90000000);
        GlassStyle.outline(g, gridX, TOP, sw, 18, 6,
                search != null && search.isFocused() ? 0x90FFFFFF : 0x40FFFFFF);
        GlassStyle.icon(g, GlassStyle.SEARCH, gridX + 5, TOP + 4, 10, 0xFF9A9AA2);

        pillButton(g, gridX + sw + 4, TOP, 62, GlassStyle.SLIDERS, Lang.tr(FILTERS[filter]), mouseX, mouseY,
                () -> { filter = (filter + 1) % FILTERS.length; scroll = 0; });
        pillButton(g, gridX + sw + 70, TOP, gridW - sw - 70, GlassStyle.CHEVRONS, Lang.tr(SORTS[sort]), mouseX, mouseY,
                () -> { sort = (sort + 1) % SORTS.length; scroll = 0; });

        List<Tile> list = buildTiles();
        tiles.clear();
        tiles.addAll(list);
        // The column count fits 60-pixel tiles plus gaps, then tiles stretch to fill. With gridW
        // 334: cols = 340/66 = 5, tw = (334 − 24)/5 = 62, th = 62 + 14 = 76.
        int tw = 60, cols = Math.max(1, (gridW + TILE_GAP) / (tw + TILE_GAP));
        tw = (gridW - (cols - 1) * TILE_GAP) / cols;
        int th = Math.min(tw, 62) + 14;
        int rowsN = (list.size() + cols - 1) / cols;
        contentH = rowsN * (th + TILE_GAP);
        int viewH = bottom - gridY;
        // Clamps the target to the content so a shorter list or a new filter cannot leave scroll
        // past the end.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentH - viewH)));

        Cosmetic hovered = null;
        // Only wardrobe slot mode has a current selection; it is null in the store and in emote
        // mode.
        String current = tab == Tab.WARDROBE && !emotes ? CosmeticsConfig.selection().get(slot) : null;

        g.enableScissor(gridX - 2, gridY - 2, gridX + gridW + 2, bottom);
        for (int i = 0; i < list.size(); i++) {
            Tile t = list.get(i);
            int x = gridX + (i % cols) * (tw + TILE_GAP);
            int y = gridY + (i / cols) * (th + TILE_GAP) - Math.round(shown);
            // Skips tiles wholly outside the viewport; they draw nothing and register no hit.
            if (y + th < gridY || y > bottom) continue;
            // Hover also requires the pointer inside the viewport, so the clipped part of a partly
            // visible tile does not react.
            boolean over = GlassStyle.inside(mouseX, mouseY, x, y, tw, th) && mouseY >= gridY && mouseY < bottom;
            // Hover easing is keyed by the cosmetic or emote object, or by "none" for the unequip
            // tile.
            Object key = t.cosmetic() != null ? t.cosmetic() : t.emote() != null ? t.emote() : "none";
            float h = anim(key, over, dt);
            // A cosmetic tile is selected when its id is worn. The none tile is selected when the
            // slot is empty. Emote tiles are never selected.
            boolean selected = t.cosmetic() != null
                    ? t.cosmetic().id().equals(current)
                    : t.emote() == null && current == null;

            GlassStyle.card(g, x, y, tw, th, h, selected && tab == Tab.WARDROBE);
            drawTile(g, t, x, y, tw, th, selected, h);
            if (over && t.cosmetic() != null) hovered = t.cosmetic();

            if (GlassStyle.inside(mouseX, mouseY, x, y, tw, th) && mouseY >= gridY && mouseY < bottom) {
                // The hit captures this frame's selected flag, which clickTile uses to toggle the
                // cosmetic off.
                hits.add(new Hit(x, y, tw, th, () -> clickTile(t, selected)));
            }
        }
        g.disableScissor();

        if (list.isEmpty()) {
            // An empty store with no prices shows Store's problem text, or an empty-store note
            // when there is no problem or the store is offline; any other empty list shows
            // "nothing found".
            String text = tab == Tab.STORE && Store.prices().isEmpty()
                    ? Lang.tr(Store.problem() != null && !Store.offline() ? Store.problem() : "Der Store ist gerade leer")
                    : Lang.tr("Nichts gefunden.");
            g.centeredText(font, text, gridX + gridW / 2, gridY + 30, 0xFF9A9AA2);
        }
        if (contentH > viewH) {
            // Bar length is proportional to the visible share of content, at least 16 pixels.
            // Example: viewH 214, contentH 410 gives 214·214/410 = 111.
            int barH = Math.max(16, viewH * viewH / contentH);
            int barY = gridY + Math.round((viewH - barH) * (shown / Math.max(1, contentH - viewH)));
            GlassStyle.rounded(g, width - 6, barY, 2, barH, 1, 0x60FFFFFF);
        }
        return hovered;
    }

    /**
     * Draws an 18-pixel pill with an icon and a label cut to fit, and registers its action as a
     * hit.
     */
    private void pillButton(GuiGraphicsExtractor g, int x, int y, int w, int icon, String label,
                            int mouseX, int mouseY, Runnable run) {
        boolean over = GlassStyle.inside(mouseX, mouseY, x, y, w, 18);
        GlassStyle.button(g, x, y, w, 18, over ? 1f : 0f, false, true);
        GlassStyle.icon(g, icon, x + 5, y + 4, 10, 0xFF9A9AA2);
        g.text(font, font.plainSubstrByWidth(label, w - 22), x + 19, y + 5, 0xFFEDEDF0, false);
        hits.add(new Hit(x, y, w, 18, run));
    }

    private void drawTile(GuiGraphicsExtractor g, Tile t, int x, int y, int w, int h,
                          boolean selected, float hover) {
        // The icon box is at most 32 pixels; scale maps the 16-pixel item to it and grows 8% at
        // full hover. For w 62 that is scale 2.0, or 2.16 when hovered.
        int iconSize = Math.min(32, w - 20);
        float scale = (iconSize / 16f) * (1f + 0.08f * hover);
        int ix = x + (w - Math.round(16 * scale)) / 2;
        int iy = y + 8 + Math.round((iconSize - 16 * scale) / 2f);

        String name;
        if (t.cosmetic() == null && t.emote() == null) {
            GlassStyle.icon(g, GlassStyle.CROSS, x + (w - 20) / 2, y + 14, 20, 0xFF9A9AA2);
            name = Lang.tr("Keins");
        } else {
            ItemStack icon = t.cosmetic() != null ? t.cosmetic().iconStack() : t.emote().icon();
            // If no item icon exists, a 20-pixel square in the accent colour is drawn instead.
            if (icon.isEmpty()) {
                int accent = t.cosmetic() != null ? t.cosmetic().accent() : t.emote().color;
                GlassStyle.rounded(g, x + w / 2 - 10, y + 14, 20, 20, 6, 0xFF000000 | accent);
            } else drawItem(g, icon, ix, iy, scale);
            name = t.cosmetic() != null ? t.cosmetic().name() : t.emote().label;
        }
        g.centeredText(font, font.plainSubstrByWidth(name, w - 6), x + w / 2, y + h - 22,
                selected ? 0xFFFFFFFF : 0xFFEDEDF0);

        // Bottom line: price if buyable, otherwise state, slot or emote kind.
        if (t.cosmetic() != null) {
            String id = t.cosmetic().id();
            int price = Store.price(id);
            if (price > 0 && !Store.owned(id)) {
                String p = GlassStyle.number(price);
                int pw = font.width(p) + 16;
                int px = x + (w - pw) / 2;
                GlassStyle.icon(g, GlassStyle.DIAMOND, px, y + h - 12, 8, 0xFFBFE2FF);
                g.text(font, p, px + 11, y + h - 12, 0xFFBFE2FF, false);
                GlassStyle.icon(g, GlassStyle.LOCK, x + w - 13, y + 4, 9, 0xFF9A9AA2);
            } else if (price > 0) {
                g.centeredText(font, Lang.tr("Gekauft"), x + w / 2, y + h - 12, 0xFF7BE38F);
            } else if (selected) {
                g.centeredText(font, Lang.tr("Angelegt"), x + w / 2, y + h - 12, 0xFF7BE38F);
            } else {
                g.centeredText(font, Lang.tr(t.cosmetic().slot().label), x + w / 2, y + h - 12, 0xFF6A6A72);
            }
        } else if (t.emote() != null) {
            // An emote whose duration is Integer.MAX_VALUE is labelled as looping; any other is
            // labelled as playing once.
            g.centeredText(font, Lang.tr(t.emote().duration == Integer.MAX_VALUE ? "Schleife" : "Einmal"),
                    x + w / 2, y + h - 12, 0xFF6A6A72);
        }
        if (selected && tab == Tab.WARDROBE)
            GlassStyle.icon(g, GlassStyle.CHECK, x + 4, y + 4, 9, 0xFF7BE38F);
    }

    /**
     * The order of checks matters. Emotes play, the none tile clears the slot, and locked items
     * open the purchase modal before any equip. The custom cape opens its own screen; store clicks
     * equip the item and switch to its wardrobe slot; wardrobe clicks toggle the item.
     */
    private void clickTile(Tile t, boolean selected) {
        if (t.emote() != null) {
            CosmeticsState.playOwnEmote(t.emote());
            return;
        }
        if (t.cosmetic() == null) {
            CosmeticsConfig.set(slot, null);
            return;
        }
        Cosmetic c = t.cosmetic();
        if (Store.locked(c.id())) {
            buying = c;
            return;
        }
        if (c.id().equals("custom_cape")) {
            minecraft.gui.setScreen(new CustomCapeScreen(this));
            return;
        }
        // In the store, the item's own slot is used because the store list can mix slots.
        // rebuildWidgets is needed since the tab changes the layout.
        if (tab == Tab.STORE) {
            CosmeticsConfig.set(c.slot(), c.id());
            slot = c.slot();
            emotes = false;
            tab = Tab.WARDROBE;
            rebuildWidgets();
            return;
        }
        // Clicking the worn cosmetic again unequips the slot.
        CosmeticsConfig.set(slot, selected ? null : c.id());
    }

    // --- Modals ---

    /** Purchase confirmation for {@link #buying}; everything behind it is inert. */
    private void drawConfirm(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // With the hits cleared, only the two buttons registered below can be clicked.
        hits.clear(); // the grid behind the modal is inert
        g.fill(0, 0, width, height, 0x90000000);
        int w = 220, h = 112;
        int x = (width - w) / 2, y = (height - h) / 2;
        GlassStyle.panel(g, x, y, w, h, 9, 0xF00C0C10, 0x70FFFFFF);

        drawItem(g, buying.iconStack(), x + 12, y + 12, 1.5f);
        g.text(font, buying.name(), x + 42, y + 13, 0xFFEDEDF0, false);
        g.text(font, Lang.tr(buying.slot().label), x + 42, y + 24, 0xFF9A9AA2, false);

        int price = Store.price(buying.id());
        String line = Lang.tr("F\u00FCr %s Shards kaufen?", GlassStyle.number(price));
        g.text(font, line, x + 12, y + 46, 0xFFEDEDF0, false);

        boolean signedIn = Store.account() != null;
        boolean enough = Store.canAfford(price);
        // Order of notes: no account, then unlimited shards, then the balance after buying, then
        // the shortfall; the red colour marks the last case or no account.
        String note = !signedIn ? Lang.tr(Store.offline() ? "Nur mit Minecraft-Konto" : "Nicht angemeldet")
                : Store.infinite() ? Lang.tr("Als Dev kostenlos.")
                : enough ? Lang.tr("Danach hast du %s Shards.", GlassStyle.number(Store.shards() - price))
                : Lang.tr("Dir fehlen %s Shards.", GlassStyle.number(price - Store.shards()));
        g.text(font, note, x + 12, y + 58, enough && signedIn ? 0xFF9A9AA2 : 0xFFFF7A7A, false);

        int bw = (w - 30) / 2, by = y + h - 28;
        // Buying needs an account, enough shards and no request in flight; otherwise the primary
        // button is disabled and registers no hit.
        boolean can = signedIn && enough && !busy;
        modalButton(g, x + 12, by, bw, Lang.tr(busy ? "Kaufe \u2026" : "Kaufen"), true, can, mouseX, mouseY,
                this::buy);
        modalButton(g, x + w - 12 - bw, by, bw, Lang.tr("Abbrechen"), false, true, mouseX, mouseY,
                () -> buying = null);
    }

    /**
     * Panel top is height/2 − 46, which frames the two boxes init placed at height/2 − 12 and
     * height/2 + 12. Each box gets an 18-pixel frame starting 4 pixels above it.
     */
    private void drawGift(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        hits.clear();
        g.fill(0, 0, width, height, 0x90000000);
        int w = 200, h = 110;
        int x = (width - w) / 2, y = height / 2 - 46;
        GlassStyle.panel(g, x, y, w, h, 9, 0xF00C0C10, 0x70FFFFFF);
        GlassStyle.icon(g, GlassStyle.GIFT, x + 12, y + 10, 12, 0xFFBFE2FF);
        g.text(font, Lang.tr("Shards verschenken"), x + 30, y + 12, 0xFFEDEDF0, false);

        // The boxes were added with addWidget, not as renderables, so they are drawn only here,
        // inside the modal.
        for (EditBox box : new EditBox[]{giftName, giftAmount}) {
            int by = box.getY() - 4;
            GlassStyle.rounded(g, x + 10, by, w - 20, 18, 6, 0x90000000);
            GlassStyle.outline(g, x + 10, by, w - 20, 18, 6, box.isFocused() ? 0x90FFFFFF : 0x40FFFFFF);
            box.extractRenderState(g, mouseX, mouseY, a);
        }

        int bw = (w - 30) / 2, by = y + h - 28;
        modalButton(g, x + 12, by, bw, Lang.tr(busy ? "\u2026" : "Schenken"), true, !busy, mouseX, mouseY,
                this::sendGift);
        modalButton(g, x + w - 12 - bw, by, bw, Lang.tr("Abbrechen"), false, true, mouseX, mouseY,
                () -> giftOpen = false);
    }

    /**
     * Text that does not parse counts as 0 and is rejected with a prompt, as are an empty name and
     * a pending request. On success the amount is cleared but the name is kept.
     */
    private void sendGift() {
        String name = giftName.getValue().trim();
        int amount;
        try { amount = Integer.parseInt(giftAmount.getValue().trim()); }
        catch (NumberFormatException e) { amount = 0; }
        if (name.isEmpty() || amount <= 0 || busy) { show(Lang.tr("Name und Anzahl eingeben")); return; }
        busy = true;
        // Effectively final copy of amount for the callback's toast.
        int n = amount;
        Store.gift(name, amount, error -> {
            busy = false;
            if (error == null) {
                giftOpen = false;
                giftAmount.setValue("");
                show(Lang.tr("%s Shards an %s verschenkt", GlassStyle.number(n), name));
            } else {
                show(Lang.tr(error));
            }
        });
    }

    /**
     * Draws a modal button. Only an active button whose whole 18-pixel height lies in the current
     * clip band registers a hit, so buttons scrolled out of the rewards panel cannot be clicked.
     */
    private void modalButton(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean primary,
                             boolean active, int mouseX, int mouseY, Runnable run) {
        boolean over = active && GlassStyle.inside(mouseX, mouseY, x, y, w, 18);
        GlassStyle.button(g, x, y, w, 18, over ? 1f : 0f, primary && active, active);
        g.centeredText(font, label, x + w / 2, y + 5, active ? 0xFFEDEDF0 : 0xFF6A6A72);
        if (active && y >= clipTop && y + 18 <= clipBottom) hits.add(new Hit(x, y, w, 18, run));
    }

    /**
     * Keeps the cosmetic in a local before the async call because the callback clears buying; on
     * success that item is equipped at once.
     */
    private void buy() {
        Cosmetic c = buying;
        busy = true;
        Store.buy(c.id(), error -> {
            busy = false;
            buying = null;
            if (error == null) {
                // Wear the new cosmetic right away.
                CosmeticsConfig.set(c.slot(), c.id());
                show(Lang.tr("Gekauft: %s", c.name()));
            } else {
                show(Lang.tr(error));
            }
        });
    }

    /**
     * Replaces any earlier toast and restarts its 3500 ms timer.
     */
    private void show(String text) {
        message = text;
        messageAt = System.currentTimeMillis();
    }

    // --- Rewards: progress on the left, history on the right. ---

    private void drawRewards(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        JsonObject acc = Store.account();
        int lw = Math.max(200, (width - 24) * 62 / 100);
        int lx = 8;
        int rx = lx + lw + 8;
        int rw = width - 8 - rx;

        // Without account data, a full-width placeholder is shown: an offline note, Store's
        // problem with a retry button, or a loading line.
        if (acc == null) {
            GlassStyle.panel(g, lx, TOP, width - 16, bottom - TOP);
            String text = Store.offline() ? "Nur mit Minecraft-Konto"
                    : Store.problem() != null ? Store.problem() : "Lädt \u2026";
            GlassStyle.icon(g, Store.offline() ? GlassStyle.LOCK : GlassStyle.GIFT, width / 2 - 12, TOP + 40, 24, 0xFF9A9AA2);
            g.centeredText(font, Lang.tr(text), width / 2, TOP + 72, 0xFFEDEDF0);
            if (Store.offline())
                g.centeredText(font, Lang.tr("Shards und Belohnungen hängen an deinem Minecraft-Konto."),
                        width / 2, TOP + 86, 0xFF9A9AA2);
            else if (Store.problem() != null)
                modalButton(g, width / 2 - 50, TOP + 92, 100, Lang.tr("Erneut versuchen"), false, true,
                        mouseX, mouseY, Store::refresh);
            return;
        }
        if (rw < 120) { lw = width - 16; rw = 0; }
        GlassStyle.panel(g, lx, TOP, lw, bottom - TOP);
        int x = lx + 12, w = lw - 24;
        // All rewards content is shifted up by the eased scroll; startY marks the top so the
        // content height can be measured at the end.
        int y = TOP + 10 - Math.round(shown);
        int startY = y;
        // Clip to the panel; modal buttons outside it get no hit.
        clipTop = TOP + 1;
        clipBottom = bottom - 1;
        g.enableScissor(lx + 1, clipTop, lx + lw - 1, clipBottom);

        // Streak: days of this cycle as small cards, today highlighted.
        JsonObject streak = acc.getAsJsonObject("streak");
        int day = streak.get("day").getAsInt();
        boolean claimed = streak.get("claimed").getAsBoolean();
        g.text(font, Lang.tr("Tägliche Serie"), x, y, 0xFFEDEDF0, false);
        // next is seconds remaining when the account was fetched, less time since then. Example:
        // next 3700 fetched 100 s ago leaves 3600, shown as 01:00:00; it never goes below zero.
        long left = Math.max(0, streak.get("next").getAsLong() - (System.currentTimeMillis() - Store.accountAt()) / 1000);
        String countdown = Lang.tr("Nächster in %s", "%02d:%02d:%02d".formatted(
                left / 3600, left / 60 % 60, left % 60));
        g.text(font, countdown, x + w - font.width(countdown), y, 0xFF9A9AA2, false);
        y += 14;
        // Card width leaves room for seven cards with 5-pixel gaps: 7·bw + 30 ≤ w.
        int bw = (w - 30) / 7, bh = 42;
        int i = 0;
        for (JsonElement e : streak.getAsJsonArray("rewards")) {
            i++;
            int d = i;
            int bx = x + (d - 1) * (bw + 5);
            // Days before the current one are done, as is today once claimed; an unclaimed current
            // day is highlighted as today.
            boolean done = d < day || (d == day && claimed);
            boolean today = d == day && !claimed;
            GlassStyle.rounded(g, bx, y, bw, bh, 6, today ? 0x90505058 : done ? 0x60202024 : 0x70141418);
            GlassStyle.outline(g, bx, y, bw, bh, 6, today ? 0xE0FFFFFF : 0x30FFFFFF);
            g.centeredText(font, Lang.tr("Tag %s", d), bx + bw / 2, y + 5, done ? 0xFF6A6A72 : 0xFF9A9AA2);
            if (done) GlassStyle.icon(g, GlassStyle.CHECK, bx + bw / 2 - 6, y + 17, 12, 0xFF7BE38F);
            else {
                String amount = e.getAsString();
                int aw = font.width(amount) + 11;
                GlassStyle.icon(g, GlassStyle.DIAMOND, bx + (bw - aw) / 2, y + 19, 8, 0xFFBFE2FF);
                g.text(font, amount, bx + (bw - aw) / 2 + 11, y + 19, 0xFFEDEDF0, false);
            }
            if (today) g.centeredText(font, Lang.tr("Heute"), bx + bw / 2, y + 31, 0xFFFFFFFF);
        }
        y += bh + 6;
        String claim = Lang.tr(claimed ? "Heute abgeholt" : busy ? "\u2026" : "Tagesbonus abholen");
        // Disabled once claimed or while busy; the callback resets busy and shows the result.
        modalButton(g, x, y, Math.min(160, w), claim, true, !claimed && !busy, mouseX, mouseY, () -> {
            busy = true;
            Store.claimStreak(error -> {
                busy = false;
                show(error == null ? Lang.tr("Tagesbonus abgeholt") : Lang.tr(error));
            });
        });
        y += 30;

        // Playtime.
        g.fill(x, y - 6, x + w, y - 5, 0x18FFFFFF);
        g.text(font, Lang.tr("Spielzeit"), x, y, 0xFFEDEDF0, false);
        String today = "+" + acc.get("todayShards").getAsInt() + " " + Lang.tr("heute");
        g.text(font, today, x + w - font.width(today), y, 0xFF7BE38F, false);
        y += 12;
        // step is seconds per reward cycle and stepReward is the shards paid per cycle, shown as
        // step/60 minutes.
        int step = acc.get("step").getAsInt();
        g.text(font, Lang.tr("%s Shards für alle %s Minuten", acc.get("stepReward").getAsInt(), step / 60),
                x, y, 0xFF9A9AA2, false);
        if (Store.rank().equals("vip")) {
            String vip = Lang.tr("VIP: 5× Shards");
            g.text(font, vip, x + w - font.width(vip), y, 0xFFE8C46A, false);
        }
        y += 13;
        // Fraction of the current cycle earned. Example: credit 150 of step 600 gives 0.25, and
        // the remaining time is round(0.75·600/60) = round(7.5) = 8 min, never shown below 1.
        float credit = (float) acc.get("credit").getAsInt() / step;
        GlassStyle.bar(g, x, y, w, credit);
        y += 7;
        long play = acc.get("playtime").getAsLong();
        g.text(font, Lang.tr("Gesamt: %s", hours(play)), x, y, 0xFF6A6A72, false);
        String next = Lang.tr("noch %s min", Math.max(1, Math.round((1f - credit) * step / 60)));
        g.text(font, next, x + w - font.width(next), y, 0xFF6A6A72, false);
        y += 20;

        // Milestones.
        g.fill(x, y - 6, x + w, y - 5, 0x18FFFFFF);
        g.text(font, Lang.tr("Meilensteine"), x, y, 0xFFEDEDF0, false);
        y += 14;
        int rowH = 26;
        // Each row shows an icon chosen by kind, a label from MILESTONES or the raw id, and a
        // progress bar; the right side shows either a claim button or the state text with the
        // reward.
        for (JsonElement e : acc.getAsJsonArray("milestones")) {
            JsonObject m = e.getAsJsonObject();
            String id = m.get("id").getAsString();
            long goal = m.get("goal").getAsLong();
            long progress = m.get("progress").getAsLong();
            boolean got = m.get("claimed").getAsBoolean();
            // Claimable when progress has reached the goal and nothing is claimed yet.
            boolean ready = progress >= goal && !got;
            GlassStyle.icon(g, m.get("kind").getAsString().equals("streak") ? GlassStyle.STAR : GlassStyle.MOON,
                    x, y + 2, 12, got ? 0xFF6A6A72 : 0xFF9A9AA2);
            g.text(font, Lang.tr(MILESTONES.getOrDefault(id, id)), x + 18, y + 1, got ? 0xFF9A9AA2 : 0xFFEDEDF0, false);
            int barW = w - 18 - 96;
            GlassStyle.bar(g, x + 18, y + 13, barW, (float) progress / goal);
            String reward = "+" + m.get("reward").getAsInt();
            int bx = x + w - 88;
            if (ready) modalButton(g, bx, y + 2, 88, Lang.tr("Abholen") + " " + reward, true, !busy, mouseX, mouseY, () -> {
                busy = true;
                Store.claimMilestone(id, error -> {
                    busy = false;
                    show(error == null ? Lang.tr("Belohnung abgeholt") : Lang.tr(error));
                });
            });
            else {
                String state = got ? Lang.tr("Abgeholt")
                        : m.get("kind").getAsString().equals("streak") ? progress + " / " + goal
                        : progress / 3600 + " / " + goal / 3600 + " h";
                g.text(font, state, x + w - font.width(state), y + 1, got ? 0xFF7BE38F : 0xFF9A9AA2, false);
                GlassStyle.icon(g, GlassStyle.DIAMOND, x + w - font.width(reward) - 11, y + 12, 8, 0xFFBFE2FF);
                g.text(font, reward, x + w - font.width(reward), y + 12, 0xFFBFE2FF, false);
            }
            y += rowH;
        }
        // Clipping ends here, so the bar and history below register hits normally again.
        g.disableScissor();
        clipTop = 0;
        clipBottom = Integer.MAX_VALUE;
        int viewH = bottom - TOP - 8;
        contentH = y - startY;
        // Same clamp as the grid, measured against this panel's 8-pixel inset view height.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentH - viewH)));
        if (contentH > viewH) {
            int barH = Math.max(16, viewH * viewH / contentH);
            int barY = TOP + 4 + Math.round((viewH - barH) * (shown / Math.max(1, contentH - viewH)));
            GlassStyle.rounded(g, lx + lw - 5, barY, 2, barH, 1, 0x60FFFFFF);
        }

        // Recent account history in the right pane.
        if (rw > 0) drawHistory(g, acc, rx, rw);
    }

    /**
     * Lists entries in array order until the next 20-pixel row would pass bottom − 4; the pane
     * does not scroll.
     */
    private void drawHistory(GuiGraphicsExtractor g, JsonObject acc, int x, int w) {
        GlassStyle.panel(g, x, TOP, w, bottom - TOP);
        g.text(font, Lang.tr("Verlauf"), x + 10, TOP + 10, 0xFFEDEDF0, false);
        int y = TOP + 26;
        long now = System.currentTimeMillis() / 1000;
        JsonArray history = acc.getAsJsonArray("history");
        if (history.isEmpty()) g.text(font, Lang.tr("Noch nichts passiert"), x + 10, y, 0xFF6A6A72, false);
        for (JsonElement e : history) {
            if (y + 20 > bottom - 4) break;
            JsonObject h = e.getAsJsonObject();
            String kind = h.get("kind").getAsString();
            String detail = h.get("detail").getAsString();
            int amount = h.get("amount").getAsInt();
            int icon = switch (kind) {
                case "streak" -> GlassStyle.GIFT;
                case "milestone" -> GlassStyle.STAR;
                case "buy" -> GlassStyle.LOCK;
                case "gift", "gift_out" -> GlassStyle.GIFT;
                case "rank" -> GlassStyle.STAR;
                default -> GlassStyle.MOON;
            };
            String text = switch (kind) {
                case "streak" -> Lang.tr("Tagesbonus Tag %s", detail);
                case "milestone" -> Lang.tr(MILESTONES.getOrDefault(detail, detail));
                case "buy" -> {
                    Cosmetic c = Cosmetics.get(detail);
                    yield Lang.tr("Gekauft: %s", c == null ? detail : c.name());
                }
                case "gift" -> Lang.tr("Geschenk von %s", detail);
                case "gift_out" -> Lang.tr("Geschenkt an %s", detail);
                case "rank" -> Lang.tr(detail.equals("vip") ? "Du bist jetzt VIP" : "VIP beendet");
                default -> Lang.tr("Spielzeit");
            };
            GlassStyle.icon(g, icon, x + 10, y + 2, 10, 0xFF9A9AA2);
            // Outgoing gifts, rank changes and free purchases show no value.
            String value = kind.equals("gift_out") || kind.equals("rank") || (amount == 0 && kind.equals("buy"))
                    ? "" : (amount > 0 ? "+" : "") + amount;
            int vw = font.width(value);
            g.text(font, font.plainSubstrByWidth(text, w - 40 - vw), x + 25, y, 0xFFEDEDF0, false);
            g.text(font, ago(now - h.get("at").getAsLong()), x + 25, y + 10, 0xFF6A6A72, false);
            // Green for zero or gains, red for losses.
            g.text(font, value, x + w - 10 - vw, y + 4, amount >= 0 ? 0xFF7BE38F : 0xFFFF7A7A, false);
            y += 23;
        }
    }

    /**
     * Example: 5400 seconds gives "1 h 30 min"; under an hour only minutes are shown.
     */
    private static String hours(long seconds) {
        long h = seconds / 3600, m = seconds / 60 % 60;
        return h > 0 ? h + " h " + m + " min" : m + " min";
    }

    /**
     * Picks the largest whole unit under a day threshold: under 60 s "just now", then minutes,
     * hours, and days.
     */
    private static String ago(long seconds) {
        if (seconds < 60) return Lang.tr("gerade eben");
        if (seconds < 3600) return Lang.tr("vor %s min", seconds / 60);
        if (seconds < 86400) return Lang.tr("vor %s h", seconds / 3600);
        return Lang.tr("vor %s Tagen", seconds / 86400);
    }

    // --- Input ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Gift fields take clicks first so they can get focus. Without a modal, widgets, the view
        // reset, hits and the drag start are tried in order. With a modal, only hits are tried and
        // the click is always consumed.
        double mx = event.x();
        double my = event.y();
        if (giftOpen) {
            if (giftName.mouseClicked(event, doubleClick)) { setFocused(giftName); return true; }
            if (giftAmount.mouseClicked(event, doubleClick)) { setFocused(giftAmount); return true; }
        }
        if (buying == null && !giftOpen) {
            if (super.mouseClicked(event, doubleClick)) return true;
            boolean preview = tab != Tab.REWARDS
                    && GlassStyle.inside(mx, my, prevX, TOP + 30, prevW, bottom - TOP - 30);
            // A button index 3 click over the preview resets the view to its default angle and
            // zoom.
            if (event.button() == 3 && preview) {
                pitch = 0;
                yaw = 0;
                zoom = 1f;
                return true;
            }
            // Only button index 1 reaches the hit list and can start a drag.
            if (event.button() != 1) return false;
            // Loops over a copy, so a callback that changes hits cannot disturb the loop.
            for (Hit h : List.copyOf(hits))
                if (GlassStyle.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                    h.run().run();
                    return true;
                }
            // Rotation starts only if no hit took the click.
            if (preview) { dragging = true; return true; }
            return false;
        }
        for (Hit h : List.copyOf(hits))
            if (GlassStyle.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                h.run().run();
                return true;
            }
        // Consumed even on a miss, so nothing behind the modal receives the click.
        return true;
    }

    /** Dragging inside the preview rotates the wearer. */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // Yaw wraps with %, so it stays within (−360, 360) and keeps its sign; pitch is
            // clamped to ±35 degrees.
            yaw = (yaw + (float) dx * 1.6f) % 360f;
            pitch = Mth.clamp(pitch - (float) dy * 0.9f, -35f, 35f);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends rotation, wherever the pointer is.
        dragging = false;
        return super.mouseReleased(event);
    }

    /** Scrolls the content, or zooms the figure when the cursor is over the preview column. */
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Over the preview, each notch changes zoom by 0.15 within 0.6..2.4. Elsewhere scroll
        // moves 24 pixels per notch, floored at 0 here; the upper bound is applied next frame by
        // drawGrid or drawRewards.
        if (tab != Tab.REWARDS && GlassStyle.inside(x, y, prevX, TOP, prevW, bottom - TOP)) {
            zoom = Mth.clamp(zoom + (float) scrollY * 0.15f, 0.6f, 2.4f);
            return true;
        }
        scroll = Math.max(0, scroll - (float) scrollY * 24f);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes whichever modal is open without closing the screen.
        if ((buying != null || giftOpen) && event.key() == 41) { // ESC closes modals first
            buying = null;
            giftOpen = false;
            return true;
        }
        // While the gift modal is open, two more key codes submit the form.
        if (giftOpen && (event.key() == 40 || event.key() == 88)) {
            sendGift();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Zero until the first frame, which makes that frame's dt 0.
     */
    private long lastNanos;
    private boolean giftOpen;
    /**
     * Created only when devShown is true; otherwise they stay null.
     */
    private EditBox giftName, giftAmount;
    private boolean devShown;

    @Override
    public void removed() {
        // Clears any hover preview so it does not outlive the screen.
        CosmeticsState.setPreview(null, null);
        super.removed();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The screen does not pause the game while open.
        return false;
    }

    /**
     * Test seam: builds a configured screen without running {@code init()}.
     * {@code tabIndex} selects the Tab by ordinal; {@code slot} sets the active Wardrobe slot
     * and, for the Store tab, the Store slot; {@code openBuying} pre-opens the confirm modal for
     * the cosmetic with that id (null = closed), or the gift modal when it is {@code "gift"}.
     */
    public static GlassWardrobeScreen testTab(Screen parent, int tabIndex, Slot slot,
                                              String openBuying) {
        // Statics are set before construction because init and the draw methods read them.
        // storeSlot gets the slot only for tab index 1, and the gift modal wins over a purchase
        // modal.
        tab = Tab.values()[tabIndex];
        GlassWardrobeScreen.slot = slot;
        storeSlot = tabIndex == 1 ? slot : null;
        emotes = false;
        GlassWardrobeScreen screen = new GlassWardrobeScreen(parent);
        screen.buying = openBuying == null ? null : Cosmetics.get(openBuying);
        screen.giftOpen = "gift".equals(openBuying);
        if (screen.giftOpen) screen.buying = null;
        return screen;
    }
}

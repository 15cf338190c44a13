/*
 * Draws the cosmetic shop as a panel with a rotatable figure preview on the left and, on the
 * right, either a shop grid with a daily-bonus bar and category filter or a quests tab with
 * streak, playtime and milestones. Prices and account JSON come from Store. Whenever Store's
 * revision differs from the cached one, the card list is rebuilt. Each frame clears and
 * re-registers clickable areas in hits, which mouseClicked checks alongside fixed rectangles it
 * recomputes itself. Purchases pass through a modal confirmation held in buying, and asynchronous
 * Store callbacks clear busy and post a message shown for four seconds.
 */
package de.welrovel.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.cosmetic.Cosmetic;
import de.welrovel.client.cosmetic.Cosmetics;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** The cosmetic shop itself: everything for sale, the player's own balance and how to get shards for free. */
public class ShopScreen extends Screen {
    /**
     * Card height in pixels; rows are spaced CARD_H + 4, so each row of cards takes 32 px of
     * content height.
     */
    private static final int CARD_H = 28;
    private static final int SHARD = 0xFFBFE2FF, GAIN = 0xFF9BF59B;
    /** Whether the quests tab is open (static, so it persists while the client runs). */
    private static boolean quests;
    /** Category filter, null = everything. */
    private static Slot category;
    /** Slots offered and how many items they carry. */
    private final Map<Slot, Integer> categories = new EnumMap<>(Slot.class);
    /** Click areas registered while rendering: tabs, category and quest buttons. */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Screen restored by onClose, which the Wardrobe footer button triggers.
     */
    private final Screen parent;
    private final List<Card> cards = new ArrayList<>();
    /**
     * Store revision the cards were last laid out for; extractRenderState compares it every frame
     * and relays out on any difference.
     */
    private int revision = -1;
    /**
     * Pixel offset into the card grid, kept between 0 and maxScroll().
     */
    private float scroll;
    /**
     * Total height of all card rows, set by layoutCards and used for scroll limits and the
     * scrollbar thumb.
     */
    private int contentHeight;
    /**
     * Panel rectangle computed in init; tabs, footer and the streak bar are placed relative to it.
     */
    private int px, py, pw, ph;
    /**
     * Card grid viewport, also reused for positioning the footer, category row and quest content.
     */
    private int gridX, gridY, gridW, gridH;
    /**
     * x, y, width and height of the preview panel as last drawn; null until the first frame, which
     * overPreview relies on.
     */
    private int[] previewRect;
    /**
     * Figure rotation, static so it survives reopening the screen; pitch stays within ±35 degrees.
     */
    private static float yaw, pitch;
    /**
     * Set by a click on the preview and cleared by any mouse release; while true, drags rotate the
     * figure.
     */
    private boolean dragging;
    /** Cosmetic waiting for purchase confirmation. */
    private Cosmetic buying;
    /**
     * True while a claim or purchase request is pending; it disables the buttons that would send
     * another request.
     */
    private boolean busy;
    /**
     * Status line under the figure, shown for 4000 ms after messageAt.
     */
    private String message;
    private long messageAt;

    public ShopScreen(Screen parent) {
        super(Component.literal("Shop"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel fills the window minus 8 px per side, capped at 440x260; a 1000x600 window
        // gives pw 440, ph 260, px 280, py 170.
        pw = Math.min(width - 16, 440);
        ph = Math.min(height - 16, 260);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        // The preview takes a third of the panel but at least 100 px. With pw 440: previewW 146,
        // gridX = px + 160, gridW = 440 - 8 - 160 = 272, gridY = py + 80, gridH = 260 - 34 - 80 =
        // 146.
        int previewW = Math.max(100, pw / 3);
        gridX = px + previewW + 14;
        gridW = (px + pw) - 8 - gridX;
        gridY = py + 80;
        gridH = (py + ph) - 34 - gridY;

        // Asks Store to reload, then lays out with whatever Store currently holds; the later
        // revision change triggers a second layout.
        Store.refresh();
        layoutCards();
    }

    /** Rebuilt whenever the store revision or the category changes. */
    private void layoutCards() {
        revision = Store.revision();
        cards.clear();

        // Two columns only when the grid is at least 250 px wide. With gridW 272: cw = (272 - 4 -
        // 4) / 2 = 132.
        int cols = gridW >= 250 ? 2 : 1;
        int cw = (gridW - 4 - (cols - 1) * 4) / cols;

        // Prices for cosmetics this client doesn't know are skipped.
        List<Cosmetic> items = new ArrayList<>();
        categories.clear();
        // Counts per slot are taken before the category filter, so the category buttons always
        // show totals for the whole store.
        for (var e : Store.prices().entrySet()) {
            Cosmetic c = Cosmetics.get(e.getKey());
            if (c == null) continue;
            categories.merge(c.slot(), 1, Integer::sum);
            items.add(c);
        }
        // A filter whose slot no longer has any items falls back to showing everything.
        if (category != null && !categories.containsKey(category)) category = null;
        items.removeIf(c -> category != null && c.slot() != category);
        // Not owned first, then cheapest, then by name
        items.sort(
                Comparator.comparing((Cosmetic c) -> Store.owned(c.id())).thenComparingInt(c -> Store.price(c.id())).thenComparing(Cosmetic::name));

        int i = 0;
        for (Cosmetic c : items) {
            // x is absolute, y is relative to the unscrolled content top; with 2 columns, item 3
            // lands in column 1, row 1, at y 32.
            cards.add(new Card(gridX + 2 + (i % cols) * (cw + 4), (i / cols) * (CARD_H + 4), cw, c));
            i++;
        }
        // Rows are rounded up: 5 items in 2 columns make 3 rows, so 96 px.
        contentHeight = ((i + cols - 1) / cols) * (CARD_H + 4);
        // Clamps the scroll when the content shrinks, for example after switching to a smaller
        // category.
        scroll = Math.min(scroll, maxScroll());
    }


    /**
     * Scrollable distance with 4 px of extra margin; content 96 in a 146 px grid gives 0, content
     * 320 gives 178.
     */
    private float maxScroll() {
        return Math.max(0, contentHeight - gridH + 4);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        FiguraUI.background(g, width, height, FiguraUI.backgroundTime());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Relayout happens lazily here, for example once a refresh started in init has changed the
        // store revision.
        if (revision != Store.revision()) layoutCards();

        // A confirmation dialog holds the screen. Everything underneath still renders, so point the cursor into
        // empty space: otherwise the buttons below the dialog would be highlighted and tooltips would show.
        boolean modal = buying != null;
        int mx = modal ? -1 : mouseX, my = modal ? -1 : mouseY;

        FiguraUI.panel(g, px, py, pw, ph, 0xFF5B5280);
        // Hit areas are rebuilt each frame, so only controls drawn in this frame are clickable.
        hits.clear();

        // Tabs
        tabButton(g, px + 8, "◆ " + Lang.tr("Shop"), !quests, mx, my, () -> quests = false);
        tabButton(g, px + 8 + tabW() + 4, "★ " + Lang.tr("Quests"), quests, mx, my, () -> quests = true);

        JsonObject acc = Store.account();
        if (acc != null) {
            // The balance appears only once the account has loaded; an infinite balance shows as
            // ∞.
            String shards = (Store.infinite() ? "∞" : String.valueOf(Store.shards())) + " Shards";
            g.text(font, "◆ " + shards, px + pw - 10 - font.width("◆ " + shards), py + 10, SHARD);
        }

        // The figure
        int prevX = px + 8, prevY = py + 32;
        int prevW = gridX - 6 - prevX, prevH = (py + ph - 8) - prevY;
        FiguraUI.panel(g, prevX, prevY, prevW, prevH, 0xFF2E2944);
        // Stored so mouseClicked can tell whether a press starts a rotation drag.
        previewRect = new int[]{prevX, prevY, prevW, prevH};
        // Figure size is the smaller of half the panel width or a third of its height.
        int size = Math.min(prevW / 2, prevH / 3);
        // The player entity is drawn when one exists, otherwise the menu figure, both with the
        // shared yaw, pitch and drag state.
        if (minecraft.player != null) CosmeticsScreen.drawFigure(g, prevX + 2, prevY + 4, prevX + prevW - 2,
                prevY + prevH - 16, size, mx, my, minecraft.player, yaw, pitch, dragging);
        else
            CosmeticsScreen.drawMenuFigure(g, prevX + 2, prevY + 4, prevX + prevW - 2, prevY + prevH - 16, size, mx,
                    my, yaw, pitch, dragging);

        if (acc == null) {
            // Message priority: offline, then the reported problem, then loading.
            String text = Store.offline() ? "Nur mit Minecraft-Konto" :
                    Store.problem() != null ? Store.problem() : "Lädt …";
            g.centeredText(font, Lang.tr(text), gridX + gridW / 2, gridY + 10, 0xFFF1EEFF);
            if (Store.offline()) {
                g.centeredText(
                        font,
                        Lang.tr("Shards und Belohnungen hängen an deinem Minecraft-Konto."),
                        gridX + gridW / 2,
                        gridY + 24,
                        0xFFA49DC4
                );
            } else if (Store.problem() != null) {
                // The retry button registers no hit; mouseClicked tests the same 100x20 rectangle
                // and calls Store.refresh().
                button(g, gridX + gridW / 2 - 50, gridY + 26, 100, Lang.tr("Erneut versuchen"), 0xFF8E7CF0, true, mx, my);
            }
        } else if (quests) {
            // The figure must not keep wearing whatever item was hovered last in the shop
            CosmeticsState.setPreview(null, null);
            drawQuests(g, acc, mx, my);
        } else {
            drawStreak(g, acc, mx, my);
            drawCategories(g, mx, my);
            drawCards(g, mx, my);
        }

        // Footer
        int by = py + ph - 26;
        // Two footer buttons split the grid width with a 4 px gap; mouseClicked recomputes these
        // rectangles, so they must stay in step.
        int bw = (gridW - 4) / 2;
        button(g, gridX, by, bw, Lang.tr("Wardrobe"), 0xFF8A84A8, true, mx, my);
        button(
                g,
                gridX + bw + 4,
                by,
                bw,
                Lang.tr("Fertig"),
                0xFF8E7CF0,
                true,
                mx,
                my
        );

        if (message != null && System.currentTimeMillis() - messageAt < 4000) {
            g.centeredText(
                    font,
                    message,
                    prevX + prevW / 2,
                    prevY + prevH - 12,
                    0xFFF1EEFF
            );
        }
        // super receives the masked coordinates too, so its widgets also ignore hover while the
        // dialog is open.
        super.extractRenderState(g, mx, my, a);
        if (modal) drawConfirm(g, mouseX, mouseY); // drawn last so it sits on top of everything else
    }

    /** Tabs are only as wide as the wider label needs, not a share of the window each. */
    private int tabW() {
        return Math.max(font.width("◆ " + Lang.tr("Shop")), font.width("★ " + Lang.tr("Quests"))) + 16;
    }

    /**
     * Tabs sit at py + 5 and are 20 px high; the action is registered as a hit so mouseClicked can
     * switch tabs.
     */
    private void tabButton(GuiGraphicsExtractor g, int x, String label, boolean active, int mx, int my, Runnable run) {
        int w = tabW();
        boolean hover = FiguraUI.inside(mx, my, x, py + 5, w, 20);
        FiguraUI.button(g, x, py + 5, w, 20, hover ? 2 : 1, active ? 0xFF8E7CF0 : 0xFF6F6890);
        g.centeredText(font, label, x + w / 2, py + 11, active ? 0xFFF1EEFF : 0xFFA49DC4);
        hits.add(new Hit(x, py + 5, w, 20, run));
    }

    /** Streak, playtime, milestones and everything else that gives shards away. */
    private void drawQuests(GuiGraphicsExtractor g, JsonObject acc, int mx, int my) {
        // Quest content starts below the tabs and replaces the streak bar, category row and grid.
        int x = gridX, w = gridW, y = py + 34;

        // The daily streak
        JsonObject streak = acc.getAsJsonObject("streak");
        int day = streak.get("day").getAsInt();
        boolean claimed = streak.get("claimed").getAsBoolean();
        g.text(font, Lang.tr("Tägliche Serie"), x, y + 4, 0xFFF1EEFF);
        // "next" holds the seconds remaining when the account was fetched; elapsed time since
        // Store.accountAt() is subtracted so the countdown runs without refetching. next 3700
        // fetched 100 s ago gives 3600, shown as 01:00:00.
        long left = Math.max(
                0,
                streak.get("next").getAsLong() - (System.currentTimeMillis() - Store.accountAt()) / 1000);
        String label = claimed
                ? Lang.tr("Nächster in %s", "%02d:%02d:%02d".formatted(left / 3600, left / 60 % 60, left % 60))
                : busy ? "…" : Lang.tr("Tagesbonus abholen");
        // The button hugs its label but never grows past half the width plus 20 px.
        int bw = Math.min(w / 2 + 20, font.width(label) + 12);
        questButton(
                g,
                x + w - bw,
                y,
                bw,
                16,
                label,
                0xFF4FA35A,
                !claimed && !busy, mx, my, () -> {
                    // busy is set before the request; the callback clears it and shows either a
                    // confirmation or the translated error.
                    busy = true;
                    Store.claimStreak(error -> {
                        busy = false;
                        show(error == null ? Lang.tr("Tagesbonus abgeholt") : Lang.tr(error));
                    });
                }
        );
        y += 20;

        JsonArray rewards = streak.getAsJsonArray("rewards");
        // n reward boxes share the width with 3 px gaps; w 272 and 7 rewards give boxes (272 - 18)
        // / 7 = 36 px wide.
        int n = rewards.size(), boxW = (w - (n - 1) * 3) / n;
        for (int i = 0; i < n; i++) {
            int d = i + 1, bx = x + i * (boxW + 3);
            // Day d is done if it lies before the current day, or is the current day and already
            // claimed. With day 3 unclaimed: days 1 and 2 are done, day 3 is highlighted, later
            // days are pending.
            boolean done = d < day || (d == day && claimed), today = d == day && !claimed;
            FiguraUI.button(
                    g,
                    bx,
                    y,
                    boxW,
                    24,
                    today ? 2 : done ? 0 : 1,
                    today ? 0xFF4FA35A : done ? 0xFF4A4560 : 0xFF6F6890
            );
            g.centeredText(
                    font,
                    Lang.tr("Tag %s", d),
                    bx + boxW / 2,
                    y + 3,
                    done ? 0xFF7A7494 : 0xFFA49DC4
            );
            g.centeredText(
                    font,
                    done ? "✔" : "◆" + rewards.get(i).getAsInt(),
                    bx + boxW / 2,
                    y + 13,
                    done ? GAIN : SHARD
            );
        }
        y += 31;

        // General playtime
        g.fill(x, y - 4, x + w, y - 3, 0x30FFFFFF);
        g.text(font, Lang.tr("Spielzeit"), x, y, 0xFFF1EEFF);
        String today = "+" + acc.get("todayShards").getAsInt() + " " + Lang.tr("heute");
        g.text(font, today, x + w - font.width(today), y, GAIN);
        y += 11;

        // step is in seconds, since the label divides it by 60 for minutes. The bar fills by
        // credit / step, so step 1800 with credit 900 shows half full under "every 30 minutes".
        int step = acc.get("step").getAsInt();
        g.text(font, font.plainSubstrByWidth(Lang.tr("%s Shards für alle %s Minuten", acc.get("stepReward").getAsInt(), step / 60), w), x, y, 0xFFA49DC4);
        y += 11;
        bar(g, x, y, w, (float) acc.get("credit").getAsInt() / step);
        y += 10;

        // Milestones
        g.fill(x, y - 2, x + w, y - 1, 0x30FFFFFF);
        g.text(font, Lang.tr("Meilensteine"), x, y + 2, 0xFFF1EEFF);
        y += 13;
        // Milestones flow into two columns, 29 px per row; even indices go left, odd ones right.
        int cw = (w - 6) / 2;
        int i = 0;
        for (JsonElement e : acc.getAsJsonArray("milestones")) {
            JsonObject m = e.getAsJsonObject();
            int cx = x + (i % 2) * (cw + 6), cy = y + (i / 2) * 29;
            i++;
            String id = m.get("id").getAsString();
            long goal = m.get("goal").getAsLong(), progress = m.get("progress").getAsLong();
            boolean got = m.get("claimed").getAsBoolean();
            // Streak milestones show raw counts; any other kind is shown in whole hours, so
            // progress 36000 of 180000 reads "10 / 50 h".
            boolean streakKind = m.get("kind").getAsString().equals("streak");
            String reward = "◆" + m.get("reward").getAsInt();

            g.text(
                    font,
                    font.plainSubstrByWidth(Lang.tr(MILESTONES.getOrDefault(id, id)), cw),
                    cx,
                    cy,
                    got ? 0xFFA49DC4 : 0xFFF1EEFF
            );
            bar(g, cx, cy + 10, cw, (float) progress / goal);

            // A claim button replaces the status line only once the goal is reached and the reward
            // is still unclaimed.
            if (progress >= goal && !got) {
                questButton(g, cx, cy + 15, cw, 13, Lang.tr("Abholen") + " " + reward, 0xFF4FA35A,
                        !busy, mx, my, () -> {
                            busy = true;
                            Store.claimMilestone(id, error -> {
                                busy = false;
                                show(error == null ? Lang.tr("Belohnung abgeholt") : Lang.tr(error));
                            });
                        });
            } else {
                String state = got ? Lang.tr("Abgeholt") : streakKind ? progress + " / " + goal :
                        (progress / 3600) + " / " + (goal / 3600) + " h";
                g.text(font, state, cx, cy + 17, got ? GAIN : 0xFFA49DC4);
                g.text(font, reward, cx + cw - font.width(reward), cy + 17, SHARD);
            }
        }
    }

    /**
     * The fraction is clamped to 0..1, so overshoot shows a full bar; w 100 at 0.25 fills 25 px.
     */
    private void bar(GuiGraphicsExtractor g, int x, int y, int w, float f) {
        g.fill(x, y, x + w, y + 4, 0xFF2E2944);
        g.fill(x, y, x + Math.round(w * Mth.clamp(f, 0, 1)), y + 4, 0xFF8E7CF0);
    }

    private void questButton(
            GuiGraphicsExtractor g,
            int x,
            int y,
            int w,
            int h,
            String label,
            int color,
            boolean enabled,
            int mx,
            int my,
            Runnable run
    ) {
        // Disabled buttons are drawn but not registered, so clicking them does nothing.
        button(g, x, y, w, label, color, enabled, mx, my, h);
        if (enabled) hits.add(new Hit(x, y, w, h, run));
    }

    /**
     * Milestone ids mapped to German labels, which are then passed through Lang.tr.
     */
    private static final Map<String, String> MILESTONES = Map.of(
            "play_10h",
            "10 Stunden gespielt",
            "play_50h",
            "50 Stunden gespielt",
            "play_100h",
            "100 Stunden gespielt",
            "streak_7",
            "7 Tage Serie"
    );

    /** The daily bonus bar above the shop: current day and its reward. */
    private void drawStreak(GuiGraphicsExtractor g, JsonObject acc, int mx, int my) {
        JsonObject streak = acc.getAsJsonObject("streak");
        int day = streak.get("day").getAsInt();
        boolean claimed = streak.get("claimed").getAsBoolean();
        JsonArray rewards = streak.getAsJsonArray("rewards");
        // The index is clamped so day 0 uses the first reward and days past the list reuse the
        // last one.
        int reward = rewards.get(Mth.clamp(day - 1, 0, rewards.size() - 1)).getAsInt();

        // This bar registers no hit; mouseClicked treats clicks in the right half of the grid
        // between py + 32 and py + 52 as a claim.
        int y = py + 34;
        FiguraUI.panel(g, gridX, y - 2, gridW, 20, 0xFF2E2944);
        g.text(font, Lang.tr("Tagesbonus Tag %s", day), gridX + 6, y + 4, 0xFFF1EEFF);

        int bw = Math.min(110, gridW / 2 - 4);
        // The ellipsis shows only when no purchase dialog is open, so a pending purchase doesn't
        // make the bonus look busy.
        String label = claimed ? Lang.tr("Heute abgeholt") :
                busy && buying == null ? "…" : Lang.tr("Abholen") + " ◆ " + reward;
        // While unclaimed, size the button to its label
        if (!claimed) bw = Math.min(gridW / 2, font.width(label) + 12);
        button(
                g,
                gridX + gridW - bw - 2,
                y,
                bw,
                label,
                claimed ? 0xFF6F6890 : 0xFF4FA35A,
                !claimed && !busy, mx, my, 16
        );
    }

    /** The slots on offer, each as a button with its symbol. */
    private void drawCategories(GuiGraphicsExtractor g, int mx, int my) {
        // The category row sits at py + 56, between the streak bar and the grid.
        int y = py + 56;
        // "All" stays on text, it has no slot of its own to draw.
        String all = Lang.tr("Alle");
        int x = gridX, w = font.width(all) + 12;
        categoryButton(g, x, y, w, null, mx, my);
        g.centeredText(font, all, x + w / 2, y + 6, category == null ? 0xFFF1EEFF : 0xFFA49DC4);
        x += w + 3;

        // Remaining width is split among the slots minus a 3 px gap, capped at 20 px; 200 px for 5
        // slots gives 37, so 20. Math.max(1, …) avoids dividing by zero when no slots are offered.
        int size = Math.min(20, (gridX + gridW - x) / Math.max(1, categories.size()) - 3);
        for (var e : categories.entrySet()) {
            Slot s = e.getKey();
            categoryButton(g, x, y, size, s, mx, my);
            // The 16 px item icon is centred horizontally in the button.
            g.item(Icons.of(s.icon), x + (size - 16) / 2, y + 2);
            if (FiguraUI.inside(mx, my, x, y, size, 20)) {
                g.setTooltipForNextFrame(
                        font,
                        Component.literal(Lang.tr(s.label) + " (" + e.getValue() + ")"),
                        mx, my
                );
            }
            x += size + 3;
        }
    }

    /**
     * A null slot stands for "All"; the button is highlighted when it equals the current filter.
     */
    private void categoryButton(GuiGraphicsExtractor g, int x, int y, int w, Slot s, int mx, int my) {
        boolean active = category == s;
        boolean hover = FiguraUI.inside(mx, my, x, y, w, 20);
        FiguraUI.button(g, x, y, w, 20, hover ? 2 : 1, active ? 0xFF8E7CF0 : 0xFF6F6890);
        if (active) FiguraUI.outline(g, x, y, w, 20, 0xFFFFFFFF);
        // Choosing a filter resets the scroll and relays out right away, instead of waiting for a
        // revision change.
        hits.add(new Hit(x, y, w, 20, () -> {
            category = s;
            scroll = 0;
            layoutCards();
        }));
    }

    private void drawCards(GuiGraphicsExtractor g, int mx, int my) {
        // Cards count as hovered only while the mouse is inside the viewport, so parts scrolled
        // outside the clip area don't react.
        boolean hoveringGrid = FiguraUI.inside(mx, my, gridX, gridY, gridW, gridH);
        Cosmetic hovered = null;

        g.enableScissor(gridX, gridY, gridX + gridW, gridY + gridH);
        for (Card c : cards) {
            // Card y converts content offset to screen position; cards entirely outside the
            // viewport are skipped.
            int y = gridY + 2 + c.y() - (int) scroll;
            if (y + CARD_H < gridY || y > gridY + gridH) continue;
            Cosmetic cos = c.cosmetic();
            boolean hover = hoveringGrid && FiguraUI.inside(mx, my, c.x(), y, c.w(), CARD_H);
            // Worn means the configured selection for the card's slot equals this cosmetic's id.
            boolean owned = Store.owned(cos.id()), worn = cos.id().equals(CosmeticsConfig.selection().get(cos.slot()));

            // Card background, tinted in the item's accent colour while worn
            FiguraUI.button(g, c.x(), y, c.w(), CARD_H, hover ? 2 : 1, worn ?
                    FiguraUI.shade(cos.accent(), 0.75f) : 0xFF6F6890);
            g.fill(c.x() + 3, y + 4, c.x() + 5, y + CARD_H - 4, cos.accent()); // Accent colour stripe

            g.item(cos.iconStack(), c.x() + 9, y + 6);
            g.text(font, font.plainSubstrByWidth(cos.name(), c.w() - 34), c.x() + 30, y + 6, 0xFFF1EEFF);

            int price = Store.price(cos.id());
            String sub = owned ? Lang.tr(worn ? "Angelegt" : "Besessen") : "◆ " + price + " Shards";
            // Owned items show in green, affordable prices in shard blue, unaffordable ones in
            // red.
            int color = owned ? GAIN : Store.canAfford(price) ? SHARD : 0xFFE88A8A;
            g.text(font, sub, c.x() + 30, y + 16, color);
            // The slot name is only shown when it fits beside the price line.
            String slot = Lang.tr(cos.slot().label);
            if (font.width(sub) + font.width(slot) + 40 < c.w()) {
                g.text(font, slot, c.x() + c.w() - 5 - font.width(slot), y + 16, 0xFFA49DC4);
            }

            if (worn) FiguraUI.outline(g, c.x(), y, c.w(), CARD_H, cos.accent());
            if (hover) hovered = cos;
        }
        if (cards.isEmpty()) g.centeredText(
                font,
                Lang.tr("Gerade gibt es nichts im Shop."),
                gridX + gridW / 2,
                gridY + 20,
                0xFFA49DC4
        );
        g.disableScissor();

        if (maxScroll() > 0) {
            // Thumb height is proportional to the visible share, at least 16 px; gridH 146 with
            // content 320 gives 146 * 146 / 324 = 65.
            int barH = Math.max(16, gridH * gridH / (contentHeight + 4));
            int barY = gridY + (int) ((gridH - barH) * (scroll / maxScroll()));
            g.fill(gridX + gridW + 2, gridY, gridX + gridW + 5, gridY + gridH, 0x40000000);
            g.fill(gridX + gridW + 2, barY, gridX + gridW + 5, barY + barH, 0xFF8E7CF0);
        }

        // The hovered or chosen cosmetic is previewed on the figure
        Cosmetic shown = buying != null ? buying : hovered;
        // Set every frame; a null slot and id clear the preview. An open purchase dialog takes
        // precedence over hover.
        CosmeticsState.setPreview(shown == null ? null : shown.slot(), shown == null ? null : shown.id());
    }

    private void drawConfirm(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Dims the whole window. The dialog is 220x92 and centred; mouseClicked recomputes this
        // rectangle, so both places must change together.
        g.fill(0, 0, width, height, 0x90000000);
        int w = 220, h = 92, x = (width - w) / 2, y = (height - h) / 2;
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF16131F);
        FiguraUI.panel(g, x, y, w, h, 0xFF5B5280);

        g.item(buying.iconStack(), x + 10, y + 10);
        g.text(font, font.plainSubstrByWidth(buying.name(), w - 40), x + 32, y + 10, 0xFFF1EEFF);
        g.text(font, Lang.tr(buying.slot().label), x + 32, y + 20, 0xFFA49DC4);

        int price = Store.price(buying.id());
        // Buy is enabled only when the price is affordable and no request is pending; mouseClicked
        // repeats both checks.
        boolean can = Store.canAfford(price);
        g.text(font, Lang.tr("Für %s Shards kaufen?", price), x + 10, y + 38, SHARD);
        if (!can) g.text(font, Lang.tr("Nicht genug Shards"), x + 10, y + 50, 0xFFE88A8A);

        int bw = (w - 24) / 2;
        button(
                g,
                x + 8,
                y + h - 26,
                bw,
                Lang.tr(busy ? "Kaufe …" : "Kaufen"),
                0xFF4FA35A,
                can && !busy, mouseX, mouseY
        );
        button(g, x + w - 8 - bw, y + h - 26, bw, Lang.tr("Abbrechen"), 0xFF8A84A8, true, mouseX, mouseY);
    }

    private void button(
            GuiGraphicsExtractor g,
            int x,
            int y,
            int w,
            String label,
            int color,
            boolean enabled,
            int mx,
            int my
    ) {
        // Default button height is 20 px.
        button(g, x, y, w, label, color, enabled, mx, my, 20);
    }

    private void button(
            GuiGraphicsExtractor g,
            int x,
            int y,
            int w,
            String label,
            int color,
            boolean enabled,
            int mx,
            int my,
            int h
    ) {
        // Disabled buttons use style 0 and a grey fill and never show hover. The label is cut to
        // width minus 6, and (h - 8) / 2 sets its top, so a 16 px button puts it 4 px down.
        boolean hover = enabled && FiguraUI.inside(mx, my, x, y, w, h);
        FiguraUI.button(g, x, y, w, h, !enabled ? 0 : hover ? 2 : 1, enabled ? color : 0xFF5A5470);
        g.centeredText(
                font,
                font.plainSubstrByWidth(label, w - 6),
                x + w / 2,
                y + (h - 8) / 2,
                enabled ? 0xFFF1EEFF : 0xFFA49DC4
        );
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Only button 1 goes through the shop handling below; every other button goes straight to
        // super.
        if (event.button() != 1) return super.mouseClicked(event, doubleClick);

        // While the dialog is open, every click is consumed. Buy needs no pending request and
        // enough shards; Cancel needs no pending request.
        if (buying != null) {
            int w = 220, h = 92, x = (width - w) / 2, y = (height - h) / 2;
            int bw = (w - 24) / 2;
            if (FiguraUI.inside(mx, my, x + 8, y + h - 26, bw, 20) && !busy && Store.canAfford(Store.price(buying.id()))) {
                buy();
            } else if (FiguraUI.inside(mx, my, x + w - 8 - bw, y + h - 26, bw, 20) && !busy) buying = null;
            return true;
        }

        // The footer is shared by every tab
        int by = py + ph - 26, bw = (gridW - 4) / 2;
        // Left footer button: back to the parent screen. Right button: closes all screens.
        if (FiguraUI.inside(mx, my, gridX, by, bw, 20)) {
            onClose();
            return true;
        }
        if (FiguraUI.inside(mx, my, gridX + bw + 4, by, bw, 20)) {
            minecraft.gui.setScreen(null);
            return true;
        }

        // Walks a snapshot of the hits registered in the last frame; the first matching area runs
        // and ends the click.
        for (Hit hit : List.copyOf(hits)) {
            if (FiguraUI.inside(mx, my, hit.x(), hit.y(), hit.w(), hit.h())) {
                hit.run().run();
                return true;
            }
        }
        JsonObject acc = Store.account();

        // On the quests tab, any remaining click can only start a preview drag and is consumed
        // either way.
        if (quests) {
            if (overPreview(mx, my)) dragging = true;
            return true;
        }

        // Without an account, the retry rectangle is the only live control, and only while a
        // problem is reported and the player isn't offline.
        if (acc == null) {
            if (Store.problem() != null && !Store.offline() && FiguraUI.inside(
                    mx,
                    my,
                    gridX + gridW / 2 - 50,
                    gridY + 26,
                    100, 20
            )) Store.refresh();
            return true;
        }

        // Claims the bonus only when it is unclaimed and no request is pending; the click is
        // consumed either way.
        if (my >= py + 32 && my < py + 52 && FiguraUI.inside(mx, my, gridX + gridW / 2, py + 32, gridW / 2, 20)) {
            if (!acc.getAsJsonObject("streak").get("claimed").getAsBoolean() && !busy) {
                busy = true;
                Store.claimStreak(error -> {
                    busy = false;
                    show(error == null ? Lang.tr("Tagesbonus abgeholt") : Lang.tr(error));
                });
            }
            return true;
        }

        // The preview can be spun by dragging
        if (overPreview(mx, my)) {
            dragging = true;
            return true;
        }

        // Uses the same scrolled y as drawCards. Owned cards toggle equip in their slot; unowned
        // ones open the confirmation.
        if (FiguraUI.inside(mx, my, gridX, gridY, gridW, gridH)) {
            for (Card c : cards) {
                int y = gridY + 2 + c.y() - (int) scroll;
                if (FiguraUI.inside(mx, my, c.x(), y, c.w(), CARD_H)) {
                    Cosmetic cos = c.cosmetic();
                    if (Store.owned(cos.id())) { // equip or remove without a fuss
                        boolean worn = cos.id().equals(CosmeticsConfig.selection().get(cos.slot()));
                        CosmeticsConfig.set(cos.slot(), worn ? null : cos.id());
                    } else buying = cos; // ask for confirmation first
                    return true;
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    private void buy() {
        // buying is kept in a local because the callback clears the field before equipping and
        // naming the item.
        Cosmetic c = buying;
        busy = true;
        Store.buy(c.id(), error -> {
            busy = false;
            buying = null;
            if (error == null) {
                // On success, the purchased item is equipped at once; on failure, the translated
                // error is shown and the dialog closes in both cases.
                CosmeticsConfig.set(c.slot(), c.id()); // equip right away
                show(Lang.tr("Gekauft: %s", c.name()));
            } else show(Lang.tr(error));
        });
    }

    private void show(String text) {
        message = text;
        // The timestamp starts the 4000 ms display window checked in extractRenderState.
        messageAt = System.currentTimeMillis();
    }

    private boolean overPreview(double mx, double my) {
        // Returns false until a frame has recorded the preview rectangle.
        return previewRect != null && FiguraUI.inside(
                mx,
                my,
                previewRect[0],
                previewRect[1],
                previewRect[2],
                previewRect[3]
        );
    }


    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // 1.6 degrees per pixel horizontally, wrapped by % 360; dx 10 turns 16 degrees.
            // Vertical drag moves 0.9 degrees per pixel, clamped to ±35.
            yaw = (yaw + (float) dx * 1.6f) % 360;
            pitch = Mth.clamp(pitch - (float) dy * 0.9f, -35f, 35f);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any mouse release ends the drag, wherever it happens.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel step moves 16 px, clamped to 0..maxScroll(); scrolling is always consumed,
        // even on the quests tab.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (float) scrollY * 16));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 41 dismisses only the purchase dialog, leaving the screen open; all other keys
        // go to super.
        if (buying != null && event.key() == 41) {
            buying = null;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // Clears the figure preview so a hovered or pending item doesn't stay on the figure after
        // leaving.
        CosmeticsState.setPreview(null, null);
        super.removed();
    }

    /**
     * Opens the shop on the given tab, optionally with a purchase dialog.
     *
     * @param buy the cosmetic whose purchase dialog opens, or {@code null} for the plain shop
     */
    public static ShopScreen test(Screen parent, String buy, boolean questsTab) {
        // Delegates with no category filter.
        return test(parent, buy, questsTab, null);
    }

    /**
     * Like {@link #test(Screen, String, boolean)}, additionally filtered to one category.
     *
     * @param inCategory the category filter, or {@code null} for everything
     */
    public static ShopScreen test(Screen parent, String buy, boolean questsTab, Slot inCategory) {
        // The tab and filter are static and are set before construction, so init lays out cards
        // with them already applied.
        quests = questsTab;
        category = inCategory;
        ShopScreen screen = new ShopScreen(parent);
        // If Cosmetics.get returns null, the screen opens without a dialog.
        screen.buying = buy == null ? null : Cosmetics.get(buy);
        return screen;
    }

    /**
     * x is absolute; y is relative to the top of the unscrolled card content.
     */
    private record Card(int x, int y, int w, Cosmetic cosmetic) {
    }

    /**
     * Clickable rectangle with the action mouseClicked runs when a press lands inside it.
     */
    private record Hit(int x, int y, int w, int h, Runnable run) {
    }
}

/*
 * Builds a client-side advancements screen from the connected server's advancement tree. init
 * turns each root that has display info into a category holding its visible descendants, and
 * refresh rebuilds the shown list from three inputs: the selected category, the open/done filter
 * and the search text. Each frame draws header totals, a category sidebar, filter tabs, the
 * scrolled rows and a tooltip that names unmet requirement groups. Clicks, scrolling and the
 * public select and search methods change that shared state and call refresh. Done counts in the
 * header and sidebar are recomputed every frame from live client progress.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Eigener Fortschritte-Bildschirm · kategorie-Seitenleiste, Fortschrittsleiste,
 * filterbare Liste mit "fehlt noch"-Erklärungen. Liest den echten
 * {@link ClientAdvancements}-Baum des verbundenen Servers.
 */
public class AdvancementsScreen extends Screen implements Animated {

    /**
     * ROW_H and TAB_H are the vertical pitch of list rows and sidebar tabs. Each box is drawn 3 px
     * shorter, which leaves a gap between them. DONE is the ARGB green used for every completed
     * state.
     */
    private static final int ROW_H = 28, SIDE_W = 118, TAB_H = 26, DONE = 0xFF3DDC84;

    /**
     * The array index is the value stored in filter. In refresh, 0 keeps everything, 1 hides done
     * entries and 2 hides open ones. Labels are translated at draw time.
     */
    private static final String[] FILTERS = { "Alle", "Offen", "Erledigt" };

    /**
     * The screen restored by onClose; it may be null.
     */
    private final @Nullable Screen parent;
    private final List<Category> categories = new ArrayList<>();

    /**
     * depth counts steps from the category root, which has depth 0. It only drives the row indent.
     */
    private record Entry(AdvancementHolder holder, DisplayInfo display, ItemStack icon, int depth) {
    }

    /**
     * root is the root advancement id as a string; selectCategory matches against it.
     */
    private record Category(String root, String name, ItemStack icon, List<Entry> entries) {
    }

    /** gefilterte Ansicht · wird bei Suche/Kategorie/Filter neu berechnet. */
    private final List<Entry> shown = new ArrayList<>();
    /**
     * Construction time in ms, the base for the 220 ms slide-in of the list.
     */
    private final long opened = Util.getMillis();

    /**
     * category -1 selects the "all categories" tab; 0 and above index categories.
     */
    private int category = -1, filter;
    /**
     * scroll is the target pixel offset and scrollShown the eased value that is actually drawn.
     */
    private float scroll, scrollShown;
    private String search = "";
    private @Nullable EditBox searchBox;
    private final ScreenMotion motion = new ScreenMotion();

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    public AdvancementsScreen(@Nullable Screen parent) {
        super(Component.literal(Lang.tr("Fortschritte")));
        this.parent = parent;
    }

    /**
     * Returns null without a connection, so every progress lookup has to tolerate null.
     */
    private @Nullable ClientAdvancements advancements() {
        return minecraft.getConnection() == null ? null : minecraft.getConnection().getAdvancements();
    }

    @Override
    protected void init() {
        // init runs again on resize, so categories are cleared first to avoid duplicates. The
        // search text survives because the box is reseeded from it.
        categories.clear();
        ClientAdvancements adv = advancements();
        if (adv != null)
            for (AdvancementNode root : adv.tree().roots()) {
                DisplayInfo display = root.advancement().display().orElse(null);
                // A root without display info is skipped together with its whole subtree.
                if (display == null)
                    continue;
                List<Entry> entries = new ArrayList<>();
                collect(root, 0, entries);
                categories.add(new Category(root.holder().id().toString(), display.title().getString(),
                        display.icon().create(), entries));
            }

        int px = panelX(), pw = panelW();
        int listX = px + SIDE_W + 8, listW = pw - SIDE_W - 8;
        // Search field width is at most 130 px, minus room for three 64 px tabs and 8 px margin.
        // With pw 560: listW = 560-118-8 = 434, 434-192-8 = 234, so 130 wins. filters() and
        // mouseClicked repeat this formula and must stay equal.
        int searchW = Math.min(130, listW - FILTERS.length * 64 - 8);
        // The box is inset 6 px and 10 px narrower than the field drawn in filters(). It is
        // borderless so that drawn frame serves as its border.
        searchBox = new EditBox(font, listX + listW - searchW + 6, top() + 5, searchW - 10, 10,
                Component.literal(Lang.tr("Suchen")));
        searchBox.setBordered(false);
        searchBox.setMaxLength(40);
        searchBox.setHint(Component.literal(Lang.tr("Suchen …")).withColor(0xFF8E8A96));
        searchBox.setValue(search);
        // Every edit jumps back to the top, because the old offset may exceed the new list.
        searchBox.setResponder(text -> {
            search = text;
            scroll = 0;
            refresh();
        });
        addRenderableWidget(searchBox);
        addRenderableWidget(new CrimeButton(this.width / 2 - 60, this.height - 24, 120, 18, "Fertig", true, this::onClose));
        // Rebuilds shown so it matches the restored category, filter and search after a resize.
        refresh();
    }

    /**
     * Depth-first pre-order, so a parent always precedes its children. A hidden advancement is
     * listed only once done, but its children are still visited.
     */
    private void collect(AdvancementNode node, int depth, List<Entry> out) {
        DisplayInfo display = node.advancement().display().orElse(null);
        if (display != null && (!display.hidden() || done(node.holder())))
            out.add(new Entry(node.holder(), display, display.icon().create(), depth));
        for (AdvancementNode child : node.children())
            collect(child, depth + 1, out);
    }

    private @Nullable AdvancementProgress progress(AdvancementHolder holder) {
        ClientAdvancements adv = advancements();
        return adv == null ? null : adv.progress().get(holder);
    }

    private boolean done(AdvancementHolder holder) {
        AdvancementProgress p = progress(holder);
        return p != null && p.isDone();
    }

    /** setzt die filterbare Liste neu zusammen · Kategorie + Oberfilter + Suche. */
    private void refresh() {
        shown.clear();
        // The query is normalised once per refresh; an empty query keeps every entry.
        String query = search.strip().toLowerCase(Locale.ROOT);
        for (int i = 0; i < categories.size(); i++) {
            if (category >= 0 && category != i)
                continue;
            for (Entry e : categories.get(i).entries()) {
                boolean isDone = done(e.holder());
                // && binds tighter than ||, so this reads (open filter and done) or (done filter
                // and not done).
                if (filter == 1 && isDone || filter == 2 && !isDone)
                    continue;
                // Case-insensitive substring match on the title or the description; a match in
                // either keeps the entry.
                if (!query.isEmpty()
                        && !e.display().title().getString().toLowerCase(Locale.ROOT).contains(query)
                        && !e.display().description().getString().toLowerCase(Locale.ROOT).contains(query))
                    continue;
                shown.add(e);
            }
        }
    }

    private int panelW() {
        return Math.min(560, this.width - 20);
    }

    private int panelX() {
        return (this.width - panelW()) / 2;
    }

    private int top() {
        return 44;
    }

    private int bottom() {
        return this.height - 32;
    }

    private int listTop() {
        return top() + TAB_H;
    }

    private int countDone(List<Entry> entries) {
        int n = 0;
        for (Entry e : entries)
            if (done(e.holder()))
                n++;
        return n;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        MenuStyle.background(g, 0, 0, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int px = panelX(), pw = panelW(), top = top(), bottom = bottom();
        // in rises from 0 to 1 over 220 ms, and ease = 1-(1-in)^3 is a cubic ease-out. At 110 ms:
        // in 0.5, ease 0.875, list offset round(0.125*12) = 2 px.
        float in = Mth.clamp((Util.getMillis() - opened) / 220f, 0f, 1f);
        float ease = 1f - (1f - in) * (1f - in) * (1f - in);

        // The two offset translucent shapes under the panel form a drop shadow before the opaque
        // panel and its frame.
        Theme.round(g, px - 8, top - 36 + 4, pw + 16, bottom - top + 44, 0x30000000);
        Theme.round(g, px - 8, top - 36 + 2, pw + 16, bottom - top + 42, 0x40000000);
        Theme.round(g, px - 8, top - 36, pw + 16, bottom - top + 40, 0xF4141217);
        Theme.frame(g, px - 8, top - 36, pw + 16, bottom - top + 40, 0x22FFFFFF);
        g.fill(px - 6, top - 36, px + pw + 6, top - 35, Theme.accentAt(px));

        // header + gesamtfortschritt
        List<Entry> all = new ArrayList<>();
        categories.forEach(c -> all.addAll(c.entries()));
        int doneAll = countDone(all);
        g.text(font, Lang.tr("Fortschritte"), px, top - 28, 0xFFF2F0F5, false);
        String where = minecraft.hasSingleplayerServer() ? Lang.tr("diese Welt") : Lang.tr("dieser Server");
        g.text(font, Lang.tr("Alles, was %s dir zeigt", where), px, top - 16, 0xFF8E8A96, false);
        int barW = Math.min(180, pw / 3), bx = px + pw - barW;
        String total = doneAll + " / " + all.size() + "  ·  " + percent(doneAll, all.size());
        g.text(font, total, px + pw - font.width(total), top - 28, 0xFFF2F0F5, false);
        bar(g, bx, top - 15, barW, 5, all.isEmpty() ? 0 : (float) doneAll / all.size());

        sidebar(g, px, top, bottom, mouseX, mouseY);

        int listX = px + SIDE_W + 8, listW = pw - SIDE_W - 8;
        filters(g, listX, top, listW, mouseX, mouseY);

        int listTop = listTop();
        scrollShown = Theme.approach(scrollShown, scroll, 14f, a / 20f + 0.016f);
        // maxScroll is content height minus visible height. With 20 rows (560 px) and 300 px
        // visible it is 260, and 0 when the list fits. The target is clamped after easing, so the
        // eased value then slides back into range.
        int maxScroll = Math.max(0, shown.size() * ROW_H - (bottom - listTop));
        this.scroll = Mth.clamp(scroll, 0, maxScroll);

        g.enableScissor(listX - 2, listTop, listX + listW + 2, bottom);
        int y = listTop - Math.round(scrollShown) + Math.round((1f - ease) * 12);
        Entry hovered = null;
        for (Entry e : shown) {
            // Only rows overlapping the visible band are drawn. Hover also requires the mouse
            // inside the band, so rows clipped by the scissor never show a tooltip.
            if (y + ROW_H >= listTop && y <= bottom) {
                boolean hover = Theme.inside(mouseX, mouseY, listX, y, listW, ROW_H - 3) && mouseY >= listTop
                        && mouseY < bottom;
                row(g, e, listX, y, listW, hover);
                if (hover)
                    hovered = e;
            }
            y += ROW_H;
        }
        if (shown.isEmpty()) {
            // No categories means no tree was read. Otherwise an empty list is explained by the
            // active filter, or by the search when filter is 0.
            String empty = categories.isEmpty() ? Lang.tr("Keine Fortschritte – bist du in einer Welt?")
                    : filter == 2 ? Lang.tr("Hier ist noch nichts erledigt.")
                    : filter == 1 ? Lang.tr("Alles erledigt!") : Lang.tr("Nichts gefunden.");
            g.centeredText(font, empty, listX + listW / 2, listTop + 24, 0xFF8E8A96);
        }
        g.disableScissor();
        if (maxScroll > 0) {
            int trackH = bottom - listTop - 4;
            // The thumb is proportional: trackH² / (trackH + maxScroll), at least 16 px. With
            // trackH 200 and maxScroll 200 the thumb is 100 px.
            int thumb = Math.max(16, trackH * trackH / (trackH + maxScroll));
            int ty = listTop + 2
                    + Math.round((trackH - thumb) * scrollShown / maxScroll);
            Theme.round(g, listX + listW + 3, ty, 2, thumb, Theme.accent(160));
        }

        // Widgets are drawn after the list so they sit on top, and the tooltip is queued last.
        super.extractRenderState(g, mouseX, mouseY, a);
        if (hovered != null)
            tooltip(g, hovered, mouseX, mouseY);
    }

    private static String percent(int done, int total) {
        // Rounds to a whole percent, 1 of 3 gives "33 %"; a zero total gives "0 %" instead of
        // dividing.
        return (total == 0 ? 0 : Math.round(100f * done / total)) + " %";
    }

    private void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float part) {
        Theme.round(g, x, y, w, h, 0xFF2A2630);
        // The fill is clamped to [0, w]. A full bar switches from the accent gradient to green.
        int fill = Math.round(w * Mth.clamp(part, 0, 1));
        if (fill > 0)
            g.fillGradient(x, y, x + fill, y + h, part >= 1f ? DONE : Theme.accent(),
                    part >= 1f ? 0xFF2BA866 : Theme.accent(176));
    }

    private void sidebar(GuiGraphicsExtractor g, int px, int top, int bottom, int mouseX, int mouseY) {
        List<Entry> all = new ArrayList<>();
        categories.forEach(c -> all.addAll(c.entries()));
        int i = -1;
        // i starts at -1 for the "all" tab. Tabs stop once the next one would pass bottom, so
        // surplus categories are not drawn.
        for (int y = top; i < categories.size() && y + TAB_H <= bottom; y += TAB_H, i++) {
            String name = i < 0 ? Lang.tr("Alle Kategorien") : categories.get(i).name();
            List<Entry> entries = i < 0 ? all : categories.get(i).entries();
            boolean selected = category == i;
            boolean hover = Theme.inside(mouseX, mouseY, px, y, SIDE_W, TAB_H - 3);
            Theme.round(g, px, y, SIDE_W, TAB_H - 3,
                    selected ? 0xFF27232B : hover ? 0xFF221E26 : 0xFF1C191F);
            if (selected)
                g.fill(px, y + 3, px + 2, y + TAB_H - 6, Theme.accent());
            if (i < 0)
                g.blit(RenderPipelines.GUI_TEXTURED, Theme.ICON, px + 5, y + 3, 0, 0,
                        16, 16, 128, 128, 128, 128, 0xFFFFFFFF);
            else
                g.item(categories.get(i).icon(), px + 5, y + 3);
            int done = countDone(entries);
            g.text(font, font.plainSubstrByWidth(name, SIDE_W - 30), px + 25, y + 3,
                    selected ? 0xFFF2F0F5 : 0xFFC8C4CE, false);
            g.text(font, done + "/" + entries.size(), px + 25, y + 13,
                    done == entries.size() && done > 0 ? DONE : 0xFF8E8A96, false);
            bar(g, px + 62, y + 15, 50, 3, entries.isEmpty() ? 0 : (float) done / entries.size());
        }
    }

    private void filters(GuiGraphicsExtractor g, int x, int top, int w, int mouseX, int mouseY) {
        for (int i = 0; i < FILTERS.length; i++) {
            int fx = x + i * 64;
            boolean active = filter == i;
            boolean hover = Theme.inside(mouseX, mouseY, fx, top, 60, 18);
            Theme.round(g, fx, top, 60, 18, active ? Theme.accent(208) : hover ? 0xFF27232B : 0xFF1C191F);
            g.centeredText(font, Lang.tr(FILTERS[i]), fx + 30, top + 5, active ? 0xFFFFFFFF : 0xFFC8C4CE);
        }
        // Same width formula as init, so this drawn field lies behind the search box.
        int searchW = Math.min(130, w - FILTERS.length * 64 - 8);
        int sx = x + w - searchW;
        Theme.round(g, sx, top, searchW, 18, 0xFF1C191F);
        Theme.frame(g, sx, top, searchW, 18, searchBox != null && searchBox.isFocused() ? Theme.accent(160) : 0x22FFFFFF);
    }

    private void row(GuiGraphicsExtractor g, Entry e, int x, int y, int w, boolean hover) {
        AdvancementProgress p = progress(e.holder());
        boolean isDone = p != null && p.isDone();
        int typeColor = typeColor(e.display().type());
        Theme.round(g, x, y, w, ROW_H - 3, hover ? 0xFF27232B : 0xFF1C191F);
        if (hover)
            Theme.frame(g, x, y, w, ROW_H - 3, Theme.accentAt(x + y, 144));

        // Einrück-Einzug je Baumtiefe
        int indent = Math.min(e.depth(), 3) * 3;
        Theme.round(g, x + 4 + indent, y + 2, 21, 21,
                isDone ? (typeColor & 0x00FFFFFF) | 0x40000000 : 0xFF17151A);
        Theme.frame(g, x + 4 + indent, y + 2, 21, 21,
                isDone ? typeColor : 0x40FFFFFF);
        g.item(e.icon(), x + 6 + indent, y + 4);
        // A translucent dark square dims the icon of an unfinished advancement.
        if (!isDone)
            g.fill(x + 5 + indent, y + 3, x + 24 + indent, y + 22, 0x70141217);

        int textX = x + 31 + indent;
        // right reserves 92 px for the status column, and title and description are cut to what
        // remains.
        int right = 92;
        String title = e.display().title().getString();
        g.text(font, font.plainSubstrByWidth(title, w - (textX - x) - right), textX, y + 3,
                isDone ? 0xFFF2F0F5 : 0xFFB8B4BE, false);
        String desc = e.display().description().getString();
        g.text(font, font.plainSubstrByWidth(desc, w - (textX - x) - right), textX, y + 13,
                0xFF8E8A96, false);

        // rechte Status-Spalte
        int rx = x + w - right + 4;
        if (isDone) {
            Theme.round(g, rx + 30, y + 5, 54, 15, 0x3028C76F);
            g.centeredText(font, "✔ " + Lang.tr("Erledigt"), rx + 57, y + 9, DONE);
        } else if (p != null && p.getProgressText() != null && p.getPercent() > 0f) {
            g.text(font, p.getProgressText(), rx + 84 - font.width(p.getProgressText()), y + 4,
                    0xFF8E8A96, false);
            bar(g, rx + 30, y + 15, 54, 4, p.getPercent());
        } else {
            String type = Lang.tr(typeName(e.display().type()));
            // Type name in the type colour with alpha forced to 0xA0.
            g.text(font, type, rx + 84 - font.width(type), y + 9, 0xA0000000 | (typeColor & 0x00FFFFFF), false);
        }
    }

    private static String typeName(AdvancementType type) {
        return switch(type) {
            case CHALLENGE -> "Herausforderung";
            case GOAL -> "Ziel";
            default -> "Fortschritt";
        };
    }

    private static int typeColor(AdvancementType type) {
        return switch(type) {
            case CHALLENGE -> 0xFFB06CFF;
            case GOAL -> 0xFFFFC23D;
            default -> 0xFF8E8A96;
        };
    }

    private void tooltip(GuiGraphicsExtractor g, Entry e, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int typeColor = typeColor(e.display().type());
        // withColor takes plain RGB, so the alpha byte is masked off.
        lines.add(Component.literal(e.display().title().getString()).withColor(typeColor & 0x00FFFFFF)
                .getVisualOrderText());
        lines.addAll(font.split(e.display().description(), 220));
        AdvancementProgress p = progress(e.holder());
        if (p != null && p.isDone())
            lines.add(Component.literal("✔ " + Lang.tr("Erledigt")).withColor(DONE & 0x00FFFFFF).getVisualOrderText());
        else if (p != null) {
            // was fehlt noch · lesbar, nicht als rohe Kriterien-IDs
            List<String> missing = new ArrayList<>();
            // Requirements are groups combined by AND, and within a group any one criterion
            // suffices. An unmet group is shown by its first criterion's readable name.
            for (List<String> group : e.holder().value().requirements().requirements()) {
                boolean met = group.stream().anyMatch(name -> p.getCriterion(name) != null && p.getCriterion(name).isDone());
                if (!met && !group.isEmpty())
                    missing.add(pretty(group.getFirst()));
            }
            // Only advancements with more than one group list what is missing, capped at 12 lines
            // plus an "and N more" line.
            if (e.holder().value().requirements().size() > 1 && !missing.isEmpty()) {
                lines.add(Component.literal(Lang.tr("Fehlt noch") + " (" + missing.size() + "):")
                        .withColor(0xFFC23D).getVisualOrderText());
                int max = 12;
                for (int i = 0; i < Math.min(max, missing.size()); i++)
                    lines.add(Component.literal("• " + missing.get(i)).withColor(0xB8B4BE).getVisualOrderText());
                if (missing.size() > max)
                    lines.add(Component.literal(Lang.tr("… und %s weitere", missing.size() - max))
                            .withColor(0x8E8A96).getVisualOrderText());
            }
        }
        g.setTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    /** "minecraft:husbandry/fishy_business" -> "Fishy Business" · für die Anzeige. */
    private static String pretty(String criterion) {
        // Trace "a:b__c": after the colon "b__c", no slash, underscores give "b  c". Splitting
        // gives "b", "", "c"; the empty word is skipped, so the result is "B C".
        String s = criterion.contains(":") ? criterion.substring(criterion.indexOf(':') + 1) : criterion;
        s = s.substring(s.lastIndexOf('/') + 1).replace('_', ' ');
        StringBuilder b = new StringBuilder();
        for (String word : s.split(" "))
            if (!word.isEmpty())
                b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return b.toString();
    }

    /**
     * Public entry that sets both selectors, back to the top, and rebuilds the list. The index is
     * not range-checked; one past the list selects nothing in refresh.
     */
    public void select(int category, int filter) {
        this.category = category;
        this.filter = filter;
        this.scroll = 0;
        refresh();
    }

    /** Oberkategorie per Advancement-Root-ID auswählen ("minecraft:adventure"). */
    public void selectCategory(String rootId) {
        // The loop does not stop at the first hit, so the last matching root wins. A match also
        // resets the filter to 0, and an unknown id changes nothing.
        for (int i = 0; i < categories.size(); i++)
            if (categories.get(i).root().equals(rootId))
                select(i, 0);
    }

    /**
     * Before init the box is null and the text is dropped.
     */
    public void search(String text) {
        if (searchBox != null)
            searchBox.setValue(text);
    }

    /**
     * A point inside the first list row, 40 px right of the list edge and 10 px below its top.
     * Scrolling is ignored.
     */
    public int firstRowX() {
        return panelX() + SIDE_W + 8 + 40;
    }

    public int firstRowY() {
        return listTop() + 10;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box and button take the click first.
        if (super.mouseClicked(event, doubleClick))
            return true;
        double mx = event.x();
        double my = event.y();
        int px = panelX(), pw = panelW(), top = top();
        int y = top;
        // Hit test mirrors the sidebar geometry, starting at the -1 "all" tab.
        for (int i = -1; i < categories.size(); i++, y += TAB_H) {
            if (Theme.inside(mx, my, px, y, SIDE_W, TAB_H - 3)) {
                category = i;
                scroll = 0;
                refresh();
                return true;
            }
        }
        int listX = px + SIDE_W + 8;
        for (int i = 0; i < FILTERS.length; i++) {
            if (Theme.inside(mx, my, listX + i * 64, top, 60, 18)) {
                filter = i;
                scroll = 0;
                refresh();
                return true;
            }
        }
        // klick aufs Suchfeld · fokussiert (Leerraum dahinter tut nichts)
        if (searchBox != null) {
            int listW = pw - SIDE_W - 8;
            int searchW = Math.min(130, listW - FILTERS.length * 64 - 8);
            if (Theme.inside(mx, my, listX + listW - searchW, top, searchW, 18)) {
                // Both the screen's focus and the box's own focused flag are set, so it takes keys
                // and the frame turns accent.
                setFocused(searchBox);
                searchBox.setFocused(true);
                return true;
            }
        }
        // Clicks on list rows or empty space are not consumed.
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // One row per wheel notch; scrolling up lowers the offset. The frame clamps it to [0,
        // maxScroll].
        scroll -= (float) scrollY * ROW_H;
        return true;
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a singleplayer world running while this screen is open.
        return false;
    }
}

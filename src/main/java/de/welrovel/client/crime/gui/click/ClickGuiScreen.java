package de.welrovel.client.crime.gui.click;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.welrovel.client.crime.CrimeClient;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.CategoryEditScreen;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.HudEditorScreen;
import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.gui.SettingControls;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.gui.glass.GlassMenuScreen;
import de.welrovel.client.crime.gui.glass.GlassStyle;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.module.setting.Setting;
import de.welrovel.client.crime.module.setting.SliderSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * ClickGUI mit einem Panel je Kategorie (plus Favoriten).
 *
 * <p>{@link #layout()} berechnet Panels, Reihen und Lagen jedes Bild neu;
 * Zeichnen, Klicks und die oeffentlichen Abfragen ({@link #panelCategories()},
 * {@link #panelRect}, {@link #rowCenter}, ...) lesen dieselbe Geometrie.</p>
 */
public class ClickGuiScreen extends Screen implements Animated {

    // Waehlbare Panel-Breiten.
    private static final int[] WIDTHS = {96, 112, 132};
    /** Hoehe des Kopfes. */
    private static final int HEADER = 17;
    /** Hoehe einer Modul-Reihe. */
    private static final int ROW = 14;
    /** Hoehe einer schlanken Einstellungs-Reihe. */
    private static final int SETTING_ROW = 15;
    /** Hoehe einer Einstellungs-Reihe, wenn der Regler unter dem Namen sitzt. */
    private static final int SETTING_ROW_TALL = 25;
    /** Einzug der Einstellungs-Reihen. */
    private static final int INDENT = 12;
    /** Luft unter dem Koerper. */
    private static final int FOOT = 2;
    /** Abstand zwischen den Panels. */
    private static final int GAP = 6;
    /** Abstand der Panels zum Rand des Fensters. */
    private static final int MARGIN = 6;
    /** Hoehe der Leiste am unteren Rand. */
    private static final int BAR_H = 24;

    /** Magnetisches Einschnappen beim Verschieben, in Pixel. */
    private static final int SNAP = 5;

    /** Breite der Regler in den Einstellungs-Reihen. */
    private static final int SLIDER_W = 50;

    /** Hoehe eines Eintrags im Kontextmenue. */
    private static final int MENU_ROW = 14;

    /**
     * Tooltip text wraps at this width.
     */
    private static final int TOOLTIP_W = 200;
    /** Verzoegerung, bis der Tipp erscheint, in Nanosekunden. */
    private static final long TOOLTIP_DELAY_NS = 350_000_000L;

    /**
     * Key of the favourites panel, which has no category; it shares the key space with category
     * names.
     */
    private static final String FAVORITES = "FAVORITES";
    private static final String STAR = "\u2605";
    private static final String ELLIPSIS = "\u2026";
    /** Pfeil am Kopf zum Ein- und Ausklappen. */
    private static final String ARROW = "\u25be";
    /** Zwischenspeicher der Zaehlertexte 0..99. */
    private static final String[] COUNTS = new String[100];
    /** Gespeicherte Lagen der Panels als Anteil der freien Strecke, nach {@link Panel#key}. */
    private static final Map<String, double[]> PLACES = new HashMap<>();
    /** Eingeklappte Panels: ihre {@link Panel#key}s. */
    private static final Set<String> COLLAPSED = new HashSet<>();
    private static final String KEY_FOCUS = "focus";
    private static final String KEY_HOVER = "hover";
    /**
     * The order matters: runMenu and menuEnabled treat entry 0 as rename, 1 as move left and 2 as
     * move right.
     */
    private static final String[] MENU = {
        "Umbenennen\u2026", "Nach links", "Nach rechts",
    };

    /** Eine Reihe eines Panels: ein Modul oder eine seiner Einstellungen. */
    private static final class Row {
        Module module;
        Setting setting;
        /**
         * Row positions are relative to the top of the content, before scrolling.
         */
        int y;
        int h;
        /** Sichtbarer Bereich der Reihe in Inhaltskoordinaten. */
        int clipTop;
        int clipBottom;
        boolean tall;
        /** Wie weit die aufklappende Reihe schon da ist, 0..1. */
        float shown;
    }

    /** Ein Panel mit Kopf und rollbarem Koerper. */
    private static final class Panel {
        /**
         * This is null for the favourites panel.
         */
        final Category category;
        /** Schluessel fuer gespeicherte Lage und Einklappen. */
        final String key;
        final List<Row> rows = new ArrayList<>();
        /** Wiederverwendete Reihen. */
        private final List<Row> pool = new ArrayList<>();
        /** Titel, so wie zuletzt berechnet. */
        String title = "";
        /**
         * x and y are the target position; the panel is drawn at sx and sy.
         */
        int x;
        int y;
        int w;
        int h;
        /** Gesamthoehe des Inhalts. */
        int contentH;
        /** Hoehe des Koerpers bei voll aufgeklapptem Panel. */
        int bodyH;
        /** Wie viel des Koerpers im Moment gezeichnet wird. */
        int bodyShown;
        /** Ziel der Rollstrecke. */
        float scroll;
        /** Die Rollstrecke, wie sie erscheint. */
        float scrollShown;
        /** Aufklapp-Stand 0..1; negativ vor dem ersten Schritt. */
        float open = -1f;
        /** Zahl der eingeschalteten Module ohne Wertanzeige. */
        int active;
        /** Der zuletzt gesehene Wert von {@link #active}. */
        int lastActive = -1;
        Anim.Spring sx;
        Anim.Spring sy;
        /** Anheben beim Ziehen, 0..1. */
        final Anim.Spring lift = new Anim.Spring(0f, 360f, 0.35f);
        /** Gummiband-Versatz beim Rollen ueber das Ende hinaus. */
        final Anim.Spring rubber = new Anim.Spring(0f, 240f, 0.0f);
        /** Aufspringen des Zaehlers, wenn sich {@link #active} aendert. */
        final Anim.Spring pop = new Anim.Spring(0f, 420f, 0.4f);
        /** Das Bild, in dem {@link #step} zuletzt lief. */
        long stepped = -2L;
        /**
         * These tracks are keyed by module or setting.
         */
        final Anim.Tracks hover = new Anim.Tracks();
        final Anim.Tracks on = new Anim.Tracks();
        final Anim.Tracks match = new Anim.Tracks();
        final Anim.Tracks dim = new Anim.Tracks();
        final Anim.Tracks flash = new Anim.Tracks();
        final Anim.Tracks frame = new Anim.Tracks();

        Panel(Category category) {
            this.category = category;
            this.key = category == null ? FAVORITES : category.name();
        }

        boolean collapsed() {
            return COLLAPSED.contains(key);
        }

        /** Oberkante des Koerpers (unter dem Kopf). */
        int bodyTop() {
            return y + HEADER;
        }

        /**
         * Never negative. For example, contentH 200 and bodyH 120 give 80.
         */
        float maxScroll() {
            return Math.max(0, contentH - bodyH);
        }

        /**
         * Liefert Reihe {@code i} aus der Reserve (legt sie beim ersten Mal an).
         */
        Row row(int i) {
            // Rows are reused across frames; for an index equal to the pool size this adds exactly
            // one row.
            while (pool.size() <= i) {
                pool.add(new Row());
            }
            return pool.get(i);
        }
    }

    /** Was ein Rechtsklick auf einen Kopf oeffnet. */
    private record ContextMenu(Category category, int x, int y, int w) {}

    private final ScreenMotion motion = new ScreenMotion();
    private final Screen parent;

    /** Alle je angelegten Panels, nach Schluessel. */
    private final Map<String, Panel> byKey = new LinkedHashMap<>();
    /** Die Panels des letzten Layouts. */
    private final List<Panel> panels = new ArrayList<>();
    private final List<Panel> wanted = new ArrayList<>();
    /** Puffer fuer die Zeichenreihenfolge. */
    private final List<Panel> order = new ArrayList<>();

    /** Module, deren Einstellungen aufgeklappt sind. */
    private final Set<Module> expanded = new HashSet<>();
    /** Wie weit jedes aufklappende Modul schon da ist (0..1). */
    private final Anim.Tracks unfold = new Anim.Tracks();
    /** Fokus und Hover des Suchfelds. */
    private final Anim.Tracks bar = new Anim.Tracks();
    private final Anim.Tracks menuHover = new Anim.Tracks();

    /** Bedienelemente der Einstellungs-Reihen. */
    private final SettingControls controls = new SettingControls(SLIDER_W);

    /** Modulnamen, die im letzten Layout abgeschnitten wurden. */
    private final List<String> cutNames = new ArrayList<>();

    /** Module, auf die der Suchbegriff passt. */
    private final Set<Module> matched = new HashSet<>();

    /** Zwischenspeicher der Tastenbeschriftung: gespeicherter Name und angezeigter Text. */
    private final Map<KeyMapping, String[]> keyLabels = new IdentityHashMap<>();

    /** Suchbegriff, fuer den {@link #matched} zuletzt berechnet wurde. */
    private String matchedQuery = "";

    private EditBox search;
    private String query = "";

    /** Sprache beim letzten Aufbau (Umschalten baut die Leiste neu). */
    private boolean english;
    /** Panel oben in der Zeichenordnung. */
    private Panel front;
    /** Panel, das gerade gezogen wird, oder keins. */
    private Panel dragging;
    /**
     * Null while a menu is open or a panel is being dragged.
     */
    private Panel hoveredPanel;
    /**
     * Cursor offset from the panel corner when the drag began.
     */
    private double grabX;
    private double grabY;
    private ContextMenu menu;
    /** Zeitpunkt, zu dem das Kontextmenue geoeffnet wurde. */
    private long menuAt;
    private Object tipKey;
    /** Was in diesem Bild unter dem Cursor einen Tipp meldet. */
    private Object tipNext;
    private String tipText;
    private String tipNextText;
    /** Text, fuer den {@link #tipLines} berechnet wurden. */
    private String tipLinesFor;
    private List<FormattedCharSequence> tipLines = List.of();
    private long tipSince;
    private float tipAlpha;
    /** Wann der Bildschirm zuerst aufging. */
    private long openedAt = Long.MIN_VALUE;
    /** Federn beim naechsten Layout direkt auf die Lage setzen. */
    private boolean snapPlaces;

    /**
     * The parent screen is shown again on close.
     */
    public ClickGuiScreen(Screen parent) {
        super(Component.literal("ClickGUI"));
        this.parent = parent;
    }

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    // Lage und Einklappen der Panels in der Konfiguration.
    static {
        // Runs once when the class loads. The saved panel state is static and so shared by every
        // instance of this screen.
        CrimeConfig.registerUi("clickgui", new CrimeConfig.UiPart() {
            @Override
            public void write(JsonObject root) {
                JsonObject panels = new JsonObject();
                // The keys are the union of both sets, so a collapsed panel without a stored place
                // is written without x and y.
                Set<String> keys = new HashSet<>(PLACES.keySet());
                keys.addAll(COLLAPSED);
                for (String key : keys) {
                    JsonObject row = new JsonObject();
                    double[] xy = PLACES.get(key);
                    if (xy != null) {
                        row.addProperty("x", xy[0]);
                        row.addProperty("y", xy[1]);
                    }
                    if (COLLAPSED.contains(key)) {
                        row.addProperty("collapsed", true);
                    }
                    panels.add(key, row);
                }
                root.add("panels", panels);
            }

            @Override
            public void read(JsonObject root) {
                // Both sets are cleared first, so panels missing from the file fall back to the
                // automatic place and expanded.
                PLACES.clear();
                COLLAPSED.clear();
                if (!root.has("panels") || !root.get("panels").isJsonObject()) {
                    return;
                }
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("panels").entrySet()) {
                    if (!entry.getValue().isJsonObject()) {
                        continue;
                    }
                    JsonObject row = entry.getValue().getAsJsonObject();
                    // A place needs both coordinates. Each is clamped to 0..1 because it is a
                    // fraction of the free range.
                    if (row.has("x") && row.has("y")) {
                        PLACES.put(entry.getKey(), new double[] {
                            Math.max(0, Math.min(1, row.get("x").getAsDouble())),
                            Math.max(0, Math.min(1, row.get("y").getAsDouble()))
                        });
                    }
                    if (row.has("collapsed") && row.get("collapsed").getAsBoolean()) {
                        COLLAPSED.add(entry.getKey());
                    }
                }
            }
        });
    }

    /** Setzt Lage und Einklappen aller Panels zurueck. */
    public static void resetPanels() {
        PLACES.clear();
        COLLAPSED.clear();
    }

    @Override
    protected void init() {
        // Set only on the first init, so a resize or a return from a subscreen does not replay the
        // drop-in.
        if (openedAt == Long.MIN_VALUE) {
            openedAt = Anim.nanos();
        }
        // After any init the next layout puts the springs straight onto the new positions instead
        // of gliding there.
        snapPlaces = true;
        english = Lang.english();
        // The 16 px buttons sit 4 px below the top of the 24 px bar.
        int by = height - BAR_H + 4;
        String[] bar = {"HUD bearbeiten", "Kategorien", "Men\u00fc"};
        Runnable[] acts = {
            () -> minecraft.gui.setScreen(new HudEditorScreen(this)),
            () -> minecraft.gui.setScreen(new CategoryEditScreen(this)),
            () -> minecraft.gui.setScreen(Screens.menu(this)),
        };
        // Knoepfe von rechts nach links, das Suchfeld nimmt den Rest.
        int right = width - MARGIN;
        for (int i = bar.length - 1; i >= 0; i--) {
            int w = font.width(Lang.tr(bar[i])) + 16;
            right -= w;
            addRenderableWidget(new CrimeButton(right, by, w, 16, bar[i], i == 0, acts[i]));
            right -= 4;
        }
        // The search width stays within 60..150. The box starts at x 22 and is 20 px narrower,
        // leaving room for the magnifier that drawBar draws from MARGIN.
        int sw = Math.max(60, Math.min(150, right - MARGIN - 6));
        search = new EditBox(font, 22, by + 4, sw - 20, 10, Component.literal("Suchen"));
        search.setBordered(false);
        search.setHint(Component.literal(Lang.tr("Module suchen \u2026")).withColor(0xFF8E8A96));
        // Restores the text kept in query when init runs again.
        search.setValue(query);
        // query is the only copy that layout and the hit tests read.
        search.setResponder(text -> query = text);
        addRenderableWidget(search);
    }

    /** Unterer Rand der Panels (ueber der Leiste). */
    private int areaBottom() {
        // Panels end 3 px above the bar.
        return height - BAR_H - 3;
    }

    /**
     * Berechnet Panels, Reihen, Lagen und Hoehen neu und fuehrt die
     * Animationen einen Schritt weiter.
     */
    private void layout() {
        cutNames.clear();
        refreshMatches();
        // Favoriten zuerst, dann die Kategorien in ihrer Reihenfolge.
        wanted.clear();
        if (!Modules.favorites().isEmpty()) {
            wanted.add(panel(FAVORITES, null));
        }
        for (Category c : CategoryLayout.ordered()) {
            // Categories without modules get no panel, but their Panel objects stay in byKey with
            // their state.
            if (!Modules.byCategory(c).isEmpty()) {
                wanted.add(panel(c.name(), c));
            }
        }
        panels.clear();
        panels.addAll(wanted);
        long frame = Anim.frameCount();
        // Without a width setting the middle width, 112, is used.
        int chosen = WIDTHS[Modules.clickGuiWidth == null ? 1 : Modules.clickGuiWidth.index()];
        for (Panel p : panels) {
            p.title = p.category == null ? Lang.tr("Favoriten") : CategoryLayout.name(p.category);
            List<Module> mods =
                p.category == null ? Modules.favorites() : Modules.byCategory(p.category);
            // Die Breite waechst mit dem laengsten Namen.
            int need = 19 + font.width(p.title) + 6 + 10;
            int active = 0;
            for (Module m : mods) {
                need = Math.max(need, font.width(Lang.tr(m.name)) + 12 + extras(m));
                if (m.enabled() && m.valueLabel() == null) {
                    active++;
                }
            }
            p.active = active;
            // The panel is never wider than the window minus both margins, even if the chosen
            // width or the longest name asks for more.
            p.w = Math.min(width - MARGIN * 2, Math.max(chosen, need));
            p.rows.clear();
            int y = 0;
            for (Module m : mods) {
                Row row = p.row(p.rows.size());
                set(row, m, null, y, ROW, false, y, y + ROW, 1f);
                p.rows.add(row);
                y += ROW;
                if (font.width(Lang.tr(m.name)) > nameRoom(p, m)) {
                    cutNames.add(Lang.tr(m.name));
                }
                float t = unfold.get(m, expanded.contains(m) ? 1f : 0f, 17f);
                if (t <= 0f) {
                    continue;
                }
                List<Setting> settings = m.visibleSettings();
                int first = p.rows.size();
                int full = 0;
                for (Setting s : settings) {
                    // Sliders always take the tall layout; other settings only when the name does
                    // not fit beside the control. For example, w 112 and a control 30 wide leave
                    // 58 px for the name.
                    boolean tall = s instanceof SliderSetting
                        || font.width(Lang.tr(s.name)) > p.w - 12 - GAP - controls.width(m, s) - GAP;
                    int h = tall ? SETTING_ROW_TALL : SETTING_ROW;
                    Row r = p.row(p.rows.size());
                    set(r, m, s, full, h, tall, 0, 0, t);
                    p.rows.add(r);
                    full += h;
                }
                // Beim Aufklappen gleiten die Reihen von oben hinein; der
                // Zuschnitt zeigt nur den schon offenen Teil.
                int shown = t >= 1f ? full : Math.round(full * Anim.outCubic(t));
                // The unfolded block starts above its clip by the hidden part, so it slides down
                // from under the module row. For example, y 42, full 45 and shown 23 give start
                // 20, with the clip at 42..65.
                int start = y - (full - shown);
                for (int i = first; i < p.rows.size(); i++) {
                    Row r = p.rows.get(i);
                    r.y += start;
                    r.clipTop = y;
                    r.clipBottom = y + shown;
                }
                // Only the visible part of the unfolding block pushes the following modules down.
                y += shown;
            }
            p.contentH = y;
        }
        // Placement needs the widths computed above, and the body heights below need the placed
        // positions.
        place();
        for (Panel p : panels) {
            // Ein Panel endet ueber dem naechsten darunter liegenden; was
            // nicht passt, wird gerollt.
            int limit = areaBottom();
            // The dragged panel gets no limit from others, and others ignore it, so dragging over
            // a panel does not shrink it.
            if (p != dragging) {
                for (Panel o : panels) {
                    // Only panels that lie lower and overlap horizontally cap this one, ending it
                    // 3 px above them.
                    if (o != p && o != dragging && o.y > p.y && o.x < p.x + p.w && p.x < o.x + o.w) {
                        limit = Math.min(limit, o.y - 3);
                    }
                }
            }
            int room = limit - p.bodyTop() - FOOT;
            // The body is never taller than its content, and never shorter than min(contentH, 28),
            // even when room is small or negative. For example, contentH 140 with room 10 gives
            // 28; with room 200 it gives 140.
            p.bodyH = Math.min(p.contentH, Math.max(room, Math.min(p.contentH, 28)));
            float target = p.collapsed() ? 0f : 1f;
            // Nach einer Luecke in den Bildern springen die Animationen aufs Ziel.
            boolean fresh = p.stepped < frame - 1 || snapPlaces;
            // The open state jumps on first use, with animations off, or after a gap in frames.
            if (p.open < 0f || Anim.off() || p.stepped < frame - 1) {
                p.open = target;
            } else if (p.stepped != frame) {
                p.open = Anim.approach(p.open, target, 16f);
            }
            int body = p.bodyH + FOOT;
            // For example, bodyH 100 (body 102) at an eased open of 0.5 gives round(51) - 2 = 49
            // visible pixels.
            p.bodyShown = p.open >= 1f
                ? p.bodyH
                : Math.max(0, Math.min(p.bodyH, Math.round(body * Anim.outCubic(p.open)) - FOOT));
            p.h = HEADER + (p.open >= 1f ? body : Math.round(body * Anim.outCubic(p.open)));
            // Content can shrink, for example when settings fold in, so the scroll target is
            // clamped again each layout.
            p.scroll = Math.max(0, Math.min(p.maxScroll(), p.scroll));

            step(p, frame, fresh);
        }
        snapPlaces = false;
    }

    /**
     * A panel is created once per key and kept while hidden, so its animations and scroll survive.
     */
    private Panel panel(String key, Category category) {
        Panel p = byKey.get(key);
        if (p == null) {
            p = new Panel(category);
            byKey.put(key, p);
        }
        return p;
    }

    private static void set(
        Row r,
        Module m,
        Setting s,
        int y,
        int h,
        boolean tall,
        int clipTop,
        int clipBottom,
        float shown
    ) {
        r.module = m;
        r.setting = s;
        r.y = y;
        r.h = h;
        r.tall = tall;
        r.clipTop = clipTop;
        r.clipBottom = clipBottom;
        r.shown = shown;
    }

    /**
     * Fuehrt die Federn und Uebergaenge eines Panels hoechstens einmal je Bild
     * einen Schritt weiter.
     */
    private void step(Panel p, long frame, boolean fresh) {
        // Springs are rebuilt at the current target so a fresh panel does not glide from a stale
        // position. lastActive is synced so the counter does not pop.
        if (p.sx == null || fresh) {
            p.sx = new Anim.Spring(p.x, 260f, 0.22f);
            p.sy = new Anim.Spring(p.y, 260f, 0.22f);
            p.scrollShown = p.scroll;
            p.lastActive = p.active;
        }
        // Guards against advancing twice in one frame, because layout runs several times per
        // frame.
        if (p.stepped == frame) {
            return;
        }
        p.stepped = frame;
        if (p == dragging) {
            // Beim Ziehen folgt das Panel ohne Ueberschwingen.
            p.sx.snap(Anim.approach(p.sx.value, p.x, 45f));
            p.sy.snap(Anim.approach(p.sy.value, p.y, 45f));
        } else {
            p.sx.update(p.x);
            p.sy.update(p.y);
        }
        p.lift.update(p == dragging ? 1f : 0f);
        p.rubber.update(0f);
        p.scrollShown = Anim.approach(p.scrollShown, p.scroll, 18f);
        if (p.active != p.lastActive) {
            // No pop on the first value seen (lastActive -1) or with animations off.
            if (p.lastActive >= 0 && !Anim.off()) {
                p.pop.snap(1f);
            }
            p.lastActive = p.active;
        }
        p.pop.update(0f);
    }

    /** Breite der Extras hinter einem Namen (Einstellungspunkte, Wert). */
    private int extras(Module m) {
        // For example, settings plus a value label 20 px wide give 6 + 20 + 5 = 31.
        int out = m.visibleSettings().isEmpty() ? 0 : 6;
        String value = m.valueLabel();
        return value == null ? out : out + font.width(value) + 5;
    }

    /** Breite, die ein Name neben den Extras eines Moduls hat. */
    private int nameRoom(Panel p, Module m) {
        // The 12 px are the 7 px name inset on the left plus the 5 px right margin.
        return p.w - 12 - extras(m);
    }

    /**
     * Setzt die Lagen der Panels: gespeicherte Lage, sonst zentrierte Zeilen
     * mit Umbruch.
     */
    private void place() {
        int availW = width - MARGIN * 2;
        int lines = 0;
        int lineW = 0;
        int count = 0;
        for (Panel p : panels) {
            // A panel wider than the available width still gets a line of its own, because the
            // wrap needs count > 0.
            if (count > 0 && lineW + GAP + p.w > availW) {
                lines++;
                lineW = 0;
                count = 0;
            }
            lineW += (count == 0 ? 0 : GAP) + p.w;
            count++;
        }
        if (count > 0) {
            lines++;
        }
        // Each line gets an equal share of the height. For example, areaBottom 300 and 2 lines
        // give (300 - 6) / 2 = 147.
        int lineH = (areaBottom() - MARGIN) / Math.max(1, lines);

        int start = 0;
        int li = 0;
        while (start < panels.size()) {
            int end = start;
            int total = 0;
            // This must wrap by the same rule as the counting pass above, so that li stays below
            // lines.
            while (end < panels.size() && (end == start || total + GAP + panels.get(end).w <= availW)) {
                total += (end == start ? 0 : GAP) + panels.get(end).w;
                end++;
            }
            int x = (width - total) / 2;
            for (int i = start; i < end; i++) {
                Panel p = panels.get(i);
                // The dragged panel keeps the position set by mouseDragged.
                if (p != dragging) {
                    double[] stored = PLACES.get(p.key);
                    if (stored != null) {
                        // Stored places are fractions of the free range. For example, 0.5 with
                        // freeX 288 gives x 144.
                        p.x = (int) Math.round(stored[0] * freeX(p));
                        p.y = (int) Math.round(stored[1] * freeY());
                    } else {
                        p.x = x;
                        p.y = MARGIN + li * lineH;
                    }
                    // Clamping keeps every panel inside the window, also when a centred line would
                    // start left of 0.
                    p.x = Math.max(0, Math.min(freeX(p), p.x));
                    p.y = Math.max(0, Math.min(freeY(), p.y));
                }
                x += p.w + GAP;
            }
            start = end;
            li++;
        }
    }

    /** Wie weit ein Panel waagerecht laufen darf. */
    private int freeX(Panel p) {
        // At least 1, so store never divides by zero when a panel fills the whole width.
        return Math.max(1, width - p.w);
    }

    /** Wie weit ein Panel senkrecht laufen darf. */
    private int freeY() {
        return Math.max(1, areaBottom() - HEADER);
    }

    /** Speichert die Lage eines Panels als Anteil der freien Strecke. */
    private void store(Panel p) {
        // Fractions keep a panel at the same relative place after the window is resized. For
        // example, x 144 with freeX 288 stores 0.5.
        PLACES.put(p.key, new double[] {(double) p.x / freeX(p), (double) p.y / freeY()});
    }

    /** Zeichenreihenfolge: das vordere Panel zuletzt, das gezogene ganz zum Schluss. */
    private List<Panel> drawOrder() {
        order.clear();
        order.addAll(panels);
        // remove returns false when the front panel is no longer shown, so it is not added back.
        if (front != null && order.remove(front)) {
            order.add(front);
        }
        // The dragged panel is drawn last, above the front panel.
        if (dragging != null && order.remove(dragging)) {
            order.add(dragging);
        }
        return order;
    }

    /** Das oberste {@link Panel} unter dem Punkt, oder {@code null}. */
    private Panel panelAt(double mx, double my) {
        // The walk runs from the top of the drawing order, so overlapping panels give the click to
        // the one drawn above.
        List<Panel> list = drawOrder();
        for (int i = list.size() - 1; i >= 0; i--) {
            Panel p = list.get(i);
            if (Theme.inside(mx, my, p.x, p.y, p.w, p.h)) {
                return p;
            }
        }
        return null;
    }

    /** Gezeichnete Rollstrecke (Gummiband eingerechnet). */
    private static int scrollOf(Panel p) {
        return Math.round(p.scrollShown + p.rubber.value);
    }

    /** Reihe unter dem Punkt im sichtbaren Koerper, oder {@code null}. */
    private Row rowAt(Panel p, double my) {
        if (p.bodyShown <= 0 || my < p.bodyTop() || my >= p.bodyTop() + p.bodyShown) {
            return null;
        }
        // rel is in content coordinates, the same as Row.y.
        double rel = my - p.bodyTop() + scrollOf(p);
        for (Row r : p.rows) {
            // The hit area is the overlap of the row and its clip, so half-unfolded rows only
            // react where they are visible.
            if (rel >= Math.max(r.y, r.clipTop) && rel < Math.min(r.y + r.h, r.clipBottom)) {
                return r;
            }
        }
        return null;
    }

    /** Berechnet {@link #matched} neu, wenn sich der Suchbegriff geaendert hat. */
    private void refreshMatches() {
        // Only recomputes when the query changes; matchedQuery starts empty, so the initial empty
        // query does nothing here.
        if (query.equals(matchedQuery)) {
            return;
        }
        matchedQuery = query;
        String q = query.toLowerCase(Locale.ROOT).trim();
        // The previous hits are kept so only new matches flash.
        Set<Module> before = new HashSet<>(matched);
        matched.clear();
        if (q.isEmpty()) {
            return;
        }
        for (Module m : Modules.all()) {
            if (!contains(m.name, q) && !contains(m.description, q)) {
                continue;
            }
            matched.add(m);
            if (!before.contains(m)) {
                // Neue Treffer blitzen kurz auf.
                for (Panel p : byKey.values()) {
                    // Every panel is flashed, because a module can be shown in both its category
                    // and favourites.
                    p.flash.set(m, 1f);
                }
            }
        }
    }

    /** Ob ein Modul zum Suchbegriff passt (leer trifft alles). */
    private boolean matches(Module m) {
        return query.isBlank() || matched.contains(m);
    }

    /** Ob der deutsche Text oder seine Uebersetzung den Begriff enthaelt. */
    private static boolean contains(String german, String q) {
        // The query matches either the German source text or its translation, both lowercased with
        // the root locale.
        return german.toLowerCase(Locale.ROOT).contains(q) || Lang.tr(german).toLowerCase(Locale.ROOT).contains(q);
    }

    /** Kuerzt mit {@link #ELLIPSIS}, wenn der Text nicht in {@code maxWidth} passt. */
    private String clip(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // When even the ellipsis does not fit, nothing is shown.
        if (maxWidth <= font.width(ELLIPSIS)) {
            return "";
        }
        return font.plainSubstrByWidth(text, maxWidth - font.width(ELLIPSIS)) + ELLIPSIS;
    }

    /** Zahlentext 0..99 aus {@link #COUNTS}. */
    private static String count(int n) {
        // Counts above 99 show as 99, and negative counts as 0.
        n = Math.max(0, Math.min(99, n));
        String s = COUNTS[n];
        if (s == null) {
            s = Integer.toString(n);
            COUNTS[n] = s;
        }
        return s;
    }

    /** Anzeige einer Taste; neu nachgeschlagen nur, wenn sich die Belegung geaendert hat. */
    private String keyLabel(KeyMapping key) {
        String[] cached = keyLabels.get(key);
        String save = key.saveString();
        // The label is looked up again only when the binding's save string changes.
        if (cached == null || !cached[0].equals(save)) {
            cached = new String[] {save, key.getTranslatedKeyMessage().getString()};
            keyLabels.put(key, cached);
        }
        return cached[1];
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Im Menue der volle Hintergrund, in der Welt nur ein Schleier.
        if (minecraft.level == null) {
            MenuStyle.background(g, 0, 0, width, height);
        } else {
            g.fill(0, 0, width, height, 0x78000000);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Die Leiste traegt uebersetzte Texte: bei Sprachwechsel neu aufbauen.
        if (Lang.english() != english) {
            rebuildWidgets();
        }
        float dt = Anim.dt();
        // Cleared each frame; the draw methods report what is under the cursor through tip.
        tipNext = null;
        tipNextText = null;

        layout();
        hoveredPanel = (menu == null && dragging == null) ? panelAt(mouseX, mouseY) : null;

        // Panels fallen beim Oeffnen nacheinander ein.
        List<Panel> order = drawOrder();
        for (int i = 0; i < order.size(); i++) {
            Panel p = order.get(i);
            // The stagger follows the layout index, not the drawing order. For example, panel
            // index 2 starts 50 ms after openedAt.
            float t = Anim.progress(openedAt + panels.indexOf(p) * 25_000_000L, 200);
            float drop = (1f - Anim.outBack(t, 0.9f)) * -10f;
            // Opacity ramps faster than the drop, at 1.4 times the progress.
            float old = Anim.pushAlpha(Anim.outCubic(t * 1.4f));
            drawPanel(g, p, p == hoveredPanel, mouseX, mouseY, drop, dt);
            Anim.restoreAlpha(old);
        }
        drawBar(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Menue und Tipp in eine eigene Ebene ueber den Widgets.
        if (menu != null || tipNext != null || tipAlpha > 0f) {
            g.nextStratum();
        }
        if (menu != null) {
            drawMenu(g, mouseX, mouseY);
        }
        drawTooltip(g, mouseX, mouseY);
    }

    /** Zeichnet ein Panel an seiner animierten Lage. */
    private void drawPanel(
        GuiGraphicsExtractor g, Panel p, boolean hovered, int mouseX, int mouseY, float drop, float dt
    ) {
        int x = p.x;
        int y = p.y;
        int w = p.w;
        int h = p.h;
        float lift = p.lift.value;
        float raised = Math.max(0f, Math.min(1f, lift));

        g.pose().pushMatrix();
        // Gezeichnet wird an der Lage der Federn, gerechnet an der Ziellage.
        g.pose().translate(p.sx.value - x, p.sy.value - y + drop);
        if (lift != 0f) {
            // Scales about the panel centre; a full lift makes the panel 2% larger.
            float s = 1f + 0.02f * lift;
            g.pose().translate(x + w / 2f, y + h / 2f);
            g.pose().scale(s, s);
            g.pose().translate(-(x + w / 2f), -(y + h / 2f));
        }
        // The shadow drops from 2 px to 5 px below the panel while it is lifted.
        int shadowY = 2 + Math.round(3f * raised);
        for (int i = 1; i <= 3; i++) {
            // At rest the three shadow layers have alpha 29, 22 and 15; fully raised they grow 2.4
            // times, to 69, 52 and 36.
            int alpha = Math.min(255, Math.round((36 - i * 7) * (1f + 1.4f * raised)));
            Theme.round(g, x - i, y - i + shadowY, w + i * 2, h + i * 2, alpha << 24);
        }

        // Hintergrund, Kopf, Akzentstreifen.
        Theme.round(g, x, y, w, h, 0xF0121014);
        Theme.round(g, x, y, w, HEADER + (p.bodyShown > 0 ? 2 : 0), 0xFF1A171D);
        // The stripe is drawn in 6 px pieces so the accent can change along its width.
        for (int bx = x + 1; bx < x + w - 1; bx += 6) {
            g.fill(bx, y, Math.min(bx + 6, x + w - 1), y + 2, Theme.accentAt(bx + y));
        }

        int ty = y + 6;
        if (p.category == null) {
            GlassStyle.icon(g, GlassStyle.STAR, x + 5, y + 4, 10, 0xFFFFC23D);
        } else {
            GlassStyle.icon(
                g,
                GlassMenuScreen.icon(p.category),
                x + 5,
                y + 4,
                10,
                Theme.accentAt(x + y)
            );
        }
        boolean arrowHover =
            menu == null && dragging == null && hovered && Theme.inside(mouseX, mouseY, x + w - 14, y, 14, HEADER);
        float arrowT = p.frame.get(ARROW, arrowHover, 20f);
        int arrowX = x + w - 10;
        // Zaehler der aktiven Module neben dem Titel, nur wenn der Titel daneben passt.
        int titleRoom = w - 19 - 16;
        int titleW = font.width(p.title);
        if (p.active > 0) {
            String n = count(p.active);
            int pw = font.width(n) + 6;
            int px = arrowX - 4 - pw;
            // The counter is shown only if the title fits left of it; the title room then shrinks
            // to end before the counter.
            if (x + 19 + titleW + 4 <= px) {
                titleRoom = px - 4 - (x + 19);
                int accent = Theme.accentAt(px + y);
                Theme.round(g, px, y + 4, pw, 10, Theme.mix(0xFF2A262E, accent, 0.28f + 0.4f * Math.max(0f, p.pop.value)));
                float s = 1f + 0.3f * p.pop.value;
                g.pose().pushMatrix();
                g.pose().translate(px + pw / 2f, y + 9);
                g.pose().scale(s, s);
                g.text(font, n, -font.width(n) / 2, -4, Theme.mix(0xFF8E8A96, 0xFFF2F0F5, 0.5f + 0.5f * p.pop.value), false);
                g.pose().popMatrix();
            }
        }
        g.text(font, clip(p.title, titleRoom), x + 19, ty, 0xFFF2F0F5, false);
        int aw = font.width(ARROW);
        g.pose().pushMatrix();
        g.pose().translate(arrowX + aw / 2f, ty + 3.5f);
        // Open gives no rotation; collapsed turns the arrow a quarter turn back.
        g.pose().rotate((float) (-(1f - Anim.clamp01(p.open)) * Math.PI / 2));
        g.text(font, ARROW, -aw / 2, -4, Theme.mix(0xFF8E8A96, Theme.accentAt(x + w + y), arrowT), false);
        g.pose().popMatrix();

        if (p.bodyShown > 0) {
            g.fill(x + 1, y + HEADER - 1, x + w - 1, y + HEADER, 0xFF2E2A33);
            drawRows(g, p, hovered, mouseX, mouseY, dt);
        }

        // Rahmen hellt beim Hover auf und nimmt beim Ziehen die Akzentfarbe an.
        float hoverT = p.frame.get(p, hovered, 14f);
        int edge = Theme.mix(0x18FFFFFF, 0x30FFFFFF, hoverT);
        Theme.frame(g, x, y, w, h, raised > 0.01f ? Theme.mix(edge, Theme.accentAt(x + y, 160), raised) : edge);
        g.pose().popMatrix();
    }

    /** Zeichnet die sichtbaren Reihen des Koerpers mit Randverlaeufen und Rollbalken. */
    private void drawRows(
        GuiGraphicsExtractor g, Panel p, boolean hovered, int mouseX, int mouseY, float dt
    ) {
        int x = p.x;
        int w = p.w;
        int top = p.bodyTop();
        int bottom = top + p.bodyShown;
        boolean inBody = menu == null
            && dragging == null
            && controls.dragging() == null
            && hovered
            && Theme.inside(mouseX, mouseY, x, top, w, p.bodyShown);
        boolean searching = !query.isBlank();

        g.enableScissor(x + 1, top, x + w - 1, bottom);
        int scroll = scrollOf(p);
        for (Row r : p.rows) {
            int ry = top + r.y - scroll;
            int clipTop = top + r.clipTop - scroll;
            int clipBottom = top + r.clipBottom - scroll;
            // Rows outside the body, or with an empty clip, are skipped.
            if (ry + r.h < top || ry > bottom || clipBottom <= clipTop) {
                continue;
            }
            if (clipBottom < top || clipTop > bottom) {
                continue;
            }
            boolean hover =
                inBody && mouseY >= Math.max(ry, clipTop) && mouseY < Math.min(ry + r.h, clipBottom);
            if (r.setting == null) {
                drawModule(g, p, r.module, ry, hover, searching);
            } else {
                // Aufklappende Einstellungen werden zugeschnitten und eingeblendet.
                boolean unfolding = r.shown < 1f;
                float old = Anim.alpha();
                if (unfolding) {
                    // The nested scissor limits the row to its unfolded part, inside the body
                    // scissor.
                    g.enableScissor(x + 1, clipTop, x + w - 1, clipBottom);
                    Anim.pushAlpha(Anim.outCubic(r.shown * 1.3f));
                }
                drawSetting(g, p, r, ry, hover, dt);
                if (unfolding) {
                    Anim.restoreAlpha(old);
                    g.disableScissor();
                }
            }
        }
        g.disableScissor();

        // Verlauf an den Raendern, wenn oben oder unten noch Inhalt liegt.
        if (scroll > 1) {
            g.fillGradient(x + 1, top, x + w - 1, top + 6, 0xF0121014, 0x00121014);
        }
        // The bottom fade is drawn only when the body is fully open, since a half-open body
        // already cuts off its content.
        if (scroll < p.maxScroll() - 1 && p.bodyShown == p.bodyH) {
            g.fillGradient(x + 1, bottom - 6, x + w - 1, bottom, 0x00121014, 0xF0121014);
        }

        // Rollbalken.
        if (p.maxScroll() > 0f) {
            // The bar length is proportional to the visible share. For example, bodyH 100 of
            // contentH 250 gives 40, with a minimum of 10.
            int barH = Math.max(10, p.bodyH * p.bodyH / Math.max(1, p.contentH));
            // The rubber offset is included, but the bar position stays within 0..1 of the track.
            float at = Math.max(0f, Math.min(1f, (p.scrollShown + p.rubber.value) / p.maxScroll()));
            int barY = top + (int) ((p.bodyShown - barH) * at);
            g.fill(x + w - 2, Math.max(top, barY), x + w - 1, Math.min(bottom, barY + barH), Theme.accentAt(x + w + barY, 192));
        }
    }

    /** Reihe eines Moduls: Name, Zustand, Wert, Favorit und Taste. */
    private void drawModule(
        GuiGraphicsExtractor g, Panel p, Module m, int ry, boolean hover, boolean searching
    ) {
        int x = p.x;
        int w = p.w;
        int wave = x + ry;
        int accent = Theme.accentAt(wave);
        boolean on = m.enabled() && m.valueLabel() == null;
        boolean match = matches(m);
        float hv = p.hover.get(m, hover, 18f);
        float onT = p.on.get(m, on, 14f);
        float matchT = p.match.get(m, searching && match, 12f);
        float dimT = p.dim.get(m, searching && !match, 12f);
        // The flash falls back toward 0 after refreshMatches sets it to 1.
        float flash = p.flash.get(m, 0f, 4.5f);

        int bg = Theme.mix(0xFF1C191F, 0xFF27232B, hv);
        // For example, an enabled module at full onT with no search or flash gets a tint of 0.1.
        float tint = Math.max(0.1f * onT, 0.22f * matchT) + 0.35f * flash;
        if (tint > 0.004f) {
            bg = Theme.mix(bg, accent, tint);
        }
        g.fill(x + 1, ry, x + w - 1, ry + ROW, bg);
        g.fill(x + 1, ry + ROW - 1, x + w - 1, ry + ROW, 0x14000000);
        if (onT > 0.01f) {
            // Der Zustandsstrich waechst von der Mitte aus.
            int full = ROW - 4;
            int bh = Math.max(1, Math.round(full * onT));
            int by = ry + 2 + (full - bh) / 2;
            g.fill(x + 1, by, x + 3, by + bh, accent);
        }

        int text = onT > 0f ? Theme.mix(0xFFF2F0F5, accent, onT) : 0xFFF2F0F5;
        int dim = 0xFF8E8A96;
        if (dimT > 0f) {
            // Nicht passende Module verblassen waehrend der Suche.
            text = Theme.mix(text, 0xFF1C191F, 0.62f * dimT);
            dim = Theme.mix(dim, 0xFF1C191F, 0.62f * dimT);
        }
        int right = x + w - MARGIN + 1;
        // Drei Punkte fuer Module mit Einstellungen.
        if (!m.visibleSettings().isEmpty()) {
            // peek reads the value without advancing the track.
            float u = unfold.peek(m, 0f);
            int dots = Theme.mix(Theme.mix(dim, 0xFFF2F0F5, hv * 0.5f), accent, u);
            for (int d = 0; d < 3; d++) {
                g.fill(right - 1, ry + 4 + d * 2, right, ry + 5 + d * 2, dots);
            }
            right -= 6;
        }
        String value = m.valueLabel();
        if (value != null) {
            int vw = font.width(value);
            g.text(font, value, right - vw, ry + 3, dim, false);
            right -= vw + 5;
        }

        String name = Lang.tr(m.name);
        int room = nameRoom(p, m);
        String shown = clip(name, room);
        g.text(font, shown, x + MARGIN + 1, ry + 3, text, false);
        int after = x + MARGIN + 1 + font.width(shown) + 4;

        // Stern fuer Favoriten, nur in Kategorie-Panels.
        if (m.favorite() && p.category != null && after + font.width(STAR) <= x + MARGIN + 1 + room) {
            g.text(font, STAR, after, ry + 3, searching && !match ? dim : 0xFFFFC23D, false);
            after += font.width(STAR) + 4;
        }

        // Tastenbelegung, nur wenn sie neben den Namen passt.
        KeyMapping key = m.key();
        if (key != null && !key.isUnbound()) {
            String label = keyLabel(key);
            int kw = font.width(label) + 6;
            int kx = right - kw;
            // The key label is dropped when it would overlap the name or the star.
            if (kx >= after) {
                Theme.round(g, kx, ry + 2, kw, 10, Theme.mix(0xFF2F2A35, 0xFF3A3540, hv));
                g.text(font, label, kx + 3, ry + 3, Theme.mix(dim, 0xFFF2F0F5, hv * 0.6f), false);
            }
        }

        if (hover) {
            tip(m, Lang.tr(m.description));
        }
    }

    /** Eine Einstellungs-Reihe (schlanke Zeile oder der Regler unter dem Namen). */
    private void drawSetting(
        GuiGraphicsExtractor g, Panel p, Row r, int ry, boolean hover, float dt
    ) {
        int x = p.x;
        int w = p.w;
        Module m = r.module;
        Setting s = r.setting;
        int wave = x + ry;
        float hv = p.hover.get(s, hover, 18f);
        g.fill(x + 1, ry, x + w - 1, ry + r.h, Theme.mix(0xFF151317, 0xFF1E1B22, hv));
        g.fill(x + 6, ry, x + 7, ry + r.h, Theme.accentAt(wave, 144 + Math.round(80f * hv)));
        int right = x + w - MARGIN;
        String name = Lang.tr(s.name);
        int nx = x + INDENT;
        int color = Theme.mix(0xFF8E8A96, 0xFFF2F0F5, hv);
        if (r.tall) {
            String shown = clip(name, right - nx);
            g.text(font, shown, nx, ry + 3, color, false);
            // In the tall layout the control sits 8 px above the bottom of the row; sliderTrack
            // relies on this offset.
            controls.draw(g, m, s, right, ry + SETTING_ROW_TALL - 8, hover, wave, dt);
            // Abgeschnittene Namen als Tipp zeigen.
            if (hover && !shown.equals(name)) {
                tip(s, name);
            }
        } else {
            // The control reports its left edge, and the name is clipped to end one GAP before it.
            int left = controls.draw(g, m, s, right, ry + 7, hover, wave, dt);
            String shown = clip(name, left - GAP - nx);
            g.text(font, shown, nx, ry + 4, color, false);
            if (hover && !shown.equals(name)) {
                tip(s, name);
            }
        }
    }

    /** Meldet den Tipp fuer das, was in diesem Bild unter dem Cursor steht. */
    private void tip(Object key, String text) {
        // The last call in a frame wins.
        tipNext = key;
        tipNextText = text;
    }

    /** Zeichnet den Tipp nach einer kurzen Verzoegerung mit Einblenden. */
    private void drawTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        long now = Anim.nanos();
        // Moving to a different object, compared by identity, restarts the delay and the fade.
        if (tipNext != tipKey) {
            tipKey = tipNext;
            tipSince = now;
            tipAlpha = 0f;
        }
        tipText = tipNextText;
        if (tipKey == null || tipText == null || tipText.isEmpty()) {
            tipAlpha = 0f;
            return;
        }
        // The tooltip waits 350 ms unless animations are off.
        boolean due = Anim.off() || (now - tipSince) >= TOOLTIP_DELAY_NS;
        tipAlpha = due ? Anim.approach(tipAlpha, 1f, 22f) : 0f;
        if (tipAlpha <= 0.01f) {
            return;
        }
        // Text is wrapped again only when it changes.
        if (!tipText.equals(tipLinesFor)) {
            tipLinesFor = tipText;
            tipLines = font.split(Component.literal(tipText), TOOLTIP_W);
        }
        int tw = 0;
        for (FormattedCharSequence line : tipLines) {
            tw = Math.max(tw, font.width(line));
        }
        int bw = tw + 8;
        int bh = tipLines.size() * 10 + 5;
        int bx = mouseX + 10;
        int by = mouseY - 4;
        // If the tooltip would overflow on the right, it flips to the left of the cursor, staying
        // at least 2 px from the edge.
        if (bx + bw > width - 2) {
            bx = Math.max(2, mouseX - 6 - bw);
        }
        if (by + bh > height - 2) {
            by = Math.max(2, height - 2 - bh);
        }
        float old = Anim.pushAlpha(tipAlpha);
        g.pose().pushMatrix();
        // The tooltip slides up 3 px while it fades in.
        g.pose().translate(0f, (1f - tipAlpha) * 3f);
        Theme.round(g, bx + 1, by + 2, bw, bh, 0x50000000);
        Theme.round(g, bx, by, bw, bh, 0xF6161318);
        Theme.frame(g, bx, by, bw, bh, Theme.accentAt(bx + by, 144));
        int ly = by + 3;
        for (FormattedCharSequence line : tipLines) {
            g.text(font, line, bx + 4, ly, 0xFFF2F0F5, false);
            ly += 10;
        }
        g.pose().popMatrix();
        Anim.restoreAlpha(old);
    }

    /** Leiste am unteren Rand mit dem Suchfeld. */
    private void drawBar(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int top = height - BAR_H;
        g.fillGradient(0, top - 8, width, top, 0, 0x50000000);
        g.fill(0, top, width, height, 0xE0121014);
        g.fill(0, top, width, top + 1, 0xFF2E2A33);

        int sx = search.getX() - 16;
        int sy = search.getY() - 4;
        int sw = search.getWidth() + 20;
        float focus = bar.get(KEY_FOCUS, search.isFocused(), 18f);
        float hover = bar.get(KEY_HOVER, Theme.inside(mouseX, mouseY, sx, sy, sw, 16), 18f);
        int accent = Theme.accentAt(sx + sy);
        Theme.round(g, sx, sy, sw, 16, Theme.mix(0xFF1C191F, 0xFF27232B, Math.max(focus, hover)));
        Theme.frame(g, sx, sy, sw, 16, Theme.mix(0xFF2E2A33, Theme.accentAt(sx + sy, 192), focus));
        // Lupensymbol.
        int lens = Theme.mix(0xFF8E8A96, accent, focus);
        int mx = sx + 4;
        int my = sy + 4;
        Theme.frame(g, mx, my, 7, 7, lens);
        g.fill(mx + 6, my + 6, mx + 7, my + 7, lens);
        g.fill(mx + 7, my + 7, mx + 9, my + 9, lens);
        if (focus > 0.01f) {
            int lw = Math.round((sw - 8) * focus);
            g.fill(sx + sw / 2 - lw / 2, sy + 15, sx + sw / 2 - lw / 2 + lw, sy + 16, accent);
        }
    }

    /** Kontextmenue eines Panel-Kopfes. */
    private void drawMenu(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int x = menu.x();
        int y = menu.y();
        int w = menu.w();
        // Three entries give a height of 46.
        int h = MENU.length * MENU_ROW + 4;
        // Das Menue klappt nach unten auf, die Eintraege erscheinen gestaffelt.
        float t = Anim.progress(menuAt, 170);
        int shownH = t >= 1f ? h : Math.max(2, Math.round(h * Anim.outCubic(t)));
        float old = Anim.pushAlpha(Anim.outCubic(t * 1.6f));
        Theme.round(g, x + 1, y + 2, w, shownH, 0x50000000);
        Theme.round(g, x, y, w, shownH, 0xF6161318);
        Theme.frame(g, x, y, w, shownH, Theme.accentAt(x + y, 144));
        g.enableScissor(x, y, x + w, y + shownH);
        for (int i = 0; i < MENU.length; i++) {
            int iy = y + 2 + i * MENU_ROW;
            boolean enabled = menuEnabled(i);
            boolean hover =
                enabled && Theme.inside(mouseX, mouseY, x + 1, iy, w - 2, MENU_ROW);
            float hv = menuHover.get(MENU[i], hover, 22f);
            // Each entry appears 30 ms after the one above it.
            float it = Anim.outCubic(Anim.progress(menuAt + i * 30_000_000L, 150));
            float before = Anim.pushAlpha(it);
            if (hv > 0.01f) {
                g.fill(x + 1, iy, x + w - 1, iy + MENU_ROW, Theme.mix(0, 0xFF27232B, hv));
                int bh = Math.max(1, Math.round(10f * hv));
                g.fill(x + 1, iy + 2 + (10 - bh) / 2, x + 3, iy + 2 + (10 - bh) / 2 + bh, Theme.accentAt(x + iy));
            }
            int color = enabled ? Theme.mix(0xFFD0CCD6, 0xFFF2F0F5, hv) : 0xFF5A5660;
            // The text slides in from 4 px to the left and shifts right by up to 1 px on hover.
            g.text(font, Lang.tr(MENU[i]), x + MARGIN + 2 + Math.round((1f - it) * -4f + hv), iy + 3, color, false);
            Anim.restoreAlpha(before);
        }
        g.disableScissor();
        Anim.restoreAlpha(old);
    }

    /** Ob ein Eintrag greift: Verschieben nur, wenn die Kategorie nicht schon am Rand steht. */
    private boolean menuEnabled(int i) {
        int index = CategoryLayout.index(menu.category());
        // Rename is always enabled, left only off the first place, right only off the last.
        return i == 0 || (i == 1 ? index > 0 : index < CategoryLayout.ordered().size() - 1);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();
        boolean left = button == 1;
        boolean right = button == 3;
        boolean middle = button == 2;
        // Ein offenes Kontextmenue nimmt jeden Klick und schliesst sich danach.
        if (menu != null) {
            int h = MENU.length * MENU_ROW + 4;
            if (left && Theme.inside(mx, my, menu.x(), menu.y(), menu.w(), h)) {
                // The cast truncates toward zero, so the 2 px padding above the first entry also
                // counts as entry 0.
                int i = (int) ((my - menu.y() - 2) / MENU_ROW);
                if (i >= 0 && i < MENU.length && menuEnabled(i)) {
                    runMenu(menu.category(), i);
                }
            }
            menu = null;
            return true;
        }
        // Widgets der Leiste haben Vorrang vor den Panels.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Clicking outside the bar widgets takes focus from the search box, so typed keys stop
        // going into it.
        setFocused(null);
        // Geometry is recomputed before the hit test so the click uses the same layout as the last
        // drawn frame.
        layout();
        Panel p = panelAt(mx, my);
        if (p == null) {
            return false;
        }
        front = p;
        // Kopf: Pfeil klappt ein/aus, links zieht, rechts oeffnet das Menue.
        if (my < p.y + HEADER) {
            // The right 14 px of the header hold the arrow.
            if (left && mx >= p.x + p.w - 14) {
                // Toggles the collapsed state: remove returns false when the panel was expanded.
                if (!COLLAPSED.remove(p.key)) {
                    COLLAPSED.add(p.key);
                }
                CrimeConfig.save();
            } else if (left) {
                dragging = p;
                grabX = mx - p.x;
                grabY = my - p.y;
            } else if (right && p.category != null) {
                openMenu(p.category, mx, my);
            }
            return true;
        }
        Row r = rowAt(p, my);
        if (r == null) {
            return true;
        }
        Module m = r.module;
        if (r.setting != null) {
            if (left || right) {
                controls.click(m, r.setting, left, mx, p.x + p.w - MARGIN);
            }
        } else if (left) {
            m.click();
        } else if (right) {
            // Toggles the settings only for modules that have visible settings.
            if (!m.visibleSettings().isEmpty() && !expanded.remove(m)) {
                expanded.add(m);
            }
        } else if (middle) {
            m.toggleFavorite();
        }
        return true;
    }

    /** Oeffnet das Kontextmenue am Cursor, innerhalb des Fensters. */
    private void openMenu(Category category, double mx, double my) {
        int w = 0;
        for (String item : MENU) {
            w = Math.max(w, font.width(Lang.tr(item)));
        }
        w += MARGIN + 10;
        int h = MENU.length * MENU_ROW + 4;
        // The menu is kept 2 px inside the right and bottom edges.
        int x = (int) Math.min(mx, width - w - 2);
        int y = (int) Math.min(my, height - h - 2);
        menu = new ContextMenu(category, x, y, w);
        menuAt = Anim.nanos();
        // Hover fades from the previous menu do not carry over.
        menuHover.clear();
    }

    private void runMenu(Category category, int item) {
        if (item == 0) {
            minecraft.gui.setScreen(new CategoryEditScreen(this));
            return;
        }
        int before = CategoryLayout.index(category);
        // move can leave the index unchanged at either end; then nothing else changes.
        CategoryLayout.move(category, item == 1 ? -1 : 1);
        if (CategoryLayout.index(category) == before) {
            return;
        }
        // Haben die Panels gespeicherte Lagen, tauschen sie die Plaetze.
        Category other = CategoryLayout.ordered().get(before);
        Panel a = byKey.get(category.name());
        Panel b = byKey.get(other.name());
        // Places are swapped only when at least one panel has a stored place; otherwise the
        // automatic layout already follows the new order.
        if (a != null && b != null && (PLACES.containsKey(a.key) || PLACES.containsKey(b.key))) {
            int ax = a.x;
            int ay = a.y;
            a.x = b.x;
            a.y = b.y;
            b.x = ax;
            b.y = ay;
            store(a);
            store(b);
        }
        CrimeConfig.save();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Zuerst Regler, dann Panels, dann die Widgets.
        if (controls.drag(event.x())) {
            return true;
        }
        if (dragging == null) {
            return super.mouseDragged(event, dx, dy);
        }
        Panel p = dragging;
        int x = (int) Math.round(event.x() - grabX);
        int y = (int) Math.round(event.y() - grabY);

        // Einschnappen an Fensterrand und den Kanten der anderen Panels.
        List<Integer> xs = new ArrayList<>(List.of(MARGIN, width - MARGIN - p.w));
        List<Integer> ys = new ArrayList<>(List.of(MARGIN, areaBottom() - p.h));
        for (Panel o : panels) {
            if (o != p) {
                xs.addAll(List.of(o.x, o.x + o.w + GAP, o.x - GAP - p.w, o.x + o.w - p.w));
                ys.addAll(List.of(o.y, o.y + o.h + GAP));
            }
        }
        // The panel is clamped after snapping, so a target outside the window cannot push it out.
        p.x = Math.max(0, Math.min(freeX(p), snap(x, xs)));
        p.y = Math.max(0, Math.min(freeY(), snap(y, ys)));
        return true;
    }

    /** {@code value} auf das naechste Ziel, wenn es naeher als {@link #SNAP} liegt. */
    private static int snap(int value, List<Integer> targets) {
        int best = value;
        // A distance of exactly 5 does not snap. The nearest target wins, and the first one on a
        // tie.
        int dist = SNAP;
        for (int t : targets) {
            if (Math.abs(value - t) < dist) {
                dist = Math.abs(value - t);
                best = t;
            }
        }
        return best;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Slider drags end on every release, also when a panel was dragged.
        controls.release();
        if (dragging != null) {
            // The dropped position is stored as a fraction and saved at once.
            store(dragging);
            dragging = null;
            CrimeConfig.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double amountX, double amountY) {
        layout();
        Panel p = panelAt(mx, my);
        if (p != null && !p.collapsed()) {
            // One wheel notch scrolls two module rows, 28 px.
            float wanted = p.scroll - (float) amountY * ROW * 2f;
            float max = p.maxScroll();
            float clamped = Math.max(0f, Math.min(max, wanted));
            // Ueber das Ende hinaus: das Gummiband nachgeben lassen.
            if (wanted != clamped && max > 0f && !Anim.off()) {
                // Each notch past the end adds 6 px of rubber offset toward the overscroll, up to
                // 12 px either way.
                p.rubber.value = Math.max(-12f, Math.min(12f, p.rubber.value + Math.signum(wanted - clamped) * 6f));
            }
            p.scroll = clamped;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (menu != null && event.isEscape()) {
            menu = null;
            return true;
        }
        // Mit Strg ins Suchfeld springen und den Text markieren.
        if (event.key() == 9 && event.hasControlDownWithQuirk()) {
            setFocused(search);
            search.moveCursorToEnd(false);
            search.setHighlightPos(0);
            return true;
        }
        // Escape leert zuerst die Suche, bevor es den Bildschirm schliesst.
        if (event.isEscape() && !query.isEmpty()) {
            search.setValue("");
            setFocused(null);
            return true;
        }
        // Die ClickGUI-Taste schliesst wieder, ausser beim Tippen in der Suche.
        if (!search.isFocused() && CrimeClient.clickGuiKey() != null && CrimeClient.clickGuiKey().matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Panel state is saved on every close.
        CrimeConfig.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Kategorien der angezeigten Panels, in Reihenfolge ({@code null} fuer Favoriten). */
    public List<Category> panelCategories() {
        layout();
        List<Category> out = new ArrayList<>();
        for (Panel p : panels) {
            out.add(p.category);
        }
        return out;
    }

    /** Rechteck {@code {x, y, w, h}} eines angezeigten Panels, oder {@code null}. */
    public int[] panelRect(Category category) {
        layout();
        Panel p = byKey.get(category == null ? FAVORITES : category.name());
        // Hidden panels are still in byKey, so only panels in the current layout count.
        return p == null || !panels.contains(p) ? null : new int[] {p.x, p.y, p.w, p.h};
    }

    /** Titel eines Panels, oder {@code null}. */
    public String panelTitle(Category category) {
        layout();
        Panel p = byKey.get(category == null ? FAVORITES : category.name());
        // This can also return the last computed title of a panel not shown now.
        return p == null ? null : p.title;
    }

    /**
     * Mitte {@code {x, y}} der Reihe eines Moduls oder einer Einstellung, oder
     * {@code null}, wenn sie nicht vollstaendig sichtbar ist.
     */
    public int[] rowCenter(Module m, Setting s) {
        layout();
        for (Panel p : panels) {
            if (p.bodyShown <= 0) {
                continue;
            }
            for (Row r : p.rows) {
                int ry = p.bodyTop() + r.y - scrollOf(p);
                // Only rows fully inside the visible body count.
                if (r.module == m
                    && r.setting == s
                    && ry >= p.bodyTop()
                    && ry + r.h <= p.bodyTop() + p.bodyShown) {
                    return new int[] {p.x + p.w / 2, ry + r.h / 2};
                }
            }
        }
        return null;
    }

    /**
     * Spur eines {@link SliderSetting}-Reglers als {@code {links, y, rechts}},
     * oder {@code null}, wenn die Reihe nicht sichtbar ist.
     */
    public int[] sliderTrack(Module m, SliderSetting s) {
        int[] c = rowCenter(m, s);
        if (c == null) {
            return null;
        }
        for (Panel p : panels) {
            for (Row r : p.rows) {
                if (r.setting == s) {
                    int right = p.x + p.w - MARGIN;
                    // The y value matches the control position drawSetting uses for tall rows.
                    return new int[] {right - SLIDER_W, c[1] - r.h / 2 + SETTING_ROW_TALL - 8, right};
                }
            }
        }
        return null;
    }

    /** Ob die Einstellungen eines Moduls aufgeklappt sind. */
    public boolean expanded(Module m) {
        return expanded.contains(m);
    }

    /** Mitte {@code {x, y}} eines Kontextmenue-Eintrags, oder {@code null} ohne offenes Menue. */
    public int[] menuItemCenter(int i) {
        // The 7 px offset is half of MENU_ROW.
        return menu == null ? null : new int[] {menu.x() + menu.w() / 2, menu.y() + 2 + i * MENU_ROW + 7};
    }

    /** Gezeichnetes Rechteck {@code {x, y, w, h}} eines Panels an seiner animierten Lage, oder {@code null}. */
    public int[] shownRect(Category category) {
        Panel p = byKey.get(category == null ? FAVORITES : category.name());
        // Returns null until the panel has been stepped once.
        return p == null || p.sx == null ? null : new int[] {Math.round(p.sx.value), Math.round(p.sy.value), p.w, p.h};
    }
}

/*
 * Control screen for the watch party: a link field with a play button, four playback buttons,
 * buttons to place or remove an own screen and a back button, over a drawn panel with a status
 * line and a progress bar. Widgets are built in init from the playback that Watch.shownTarget()
 * wants. state() condenses that playback into a short string, and tick rebuilds the widgets
 * whenever the string differs from the one they were built with, so labels and active flags follow
 * changes made elsewhere. The typed link lives in a field, so rebuilds keep it, and rendering
 * reads Watch afresh every frame.
 */
package de.welrovel.client.crime.watch;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Watchparty-Steuerung: Link abspielen, Pause, Spulen, Stopp, Leinwand setzen oder entfernen. */
public class WatchScreen extends Screen implements Animated {
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 136;
    /** Schritt der Spul-Knoepfe. */
    private static final long STEP_MS = 10_000;

    private final ScreenMotion motion = new ScreenMotion();

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    private final Screen parent;
    private EditBox link;
    /** Getippter Link ueberlebt rebuildWidgets. */
    private String typed = "";
    /** Zustand, mit dem die Knoepfe zuletzt gebaut wurden; aendert er sich, wird neu gebaut. */
    private String built = "";

    public WatchScreen(Screen parent) {
        super(Component.literal(Lang.tr("Watchparty")));
        this.parent = parent;
    }

    /**
     * The panel is centred horizontally: on a screen 480 wide it starts at (480 - 260) / 2 = 110.
     */
    private int left() {
        return (width - PANEL_W) / 2;
    }

    /**
     * The top edge sits half the panel height, 68 pixels, above the screen's middle.
     */
    private int top() {
        return height / 2 - PANEL_H / 2;
    }

    /** Pause/Weiter und die aktiven Knoepfe haengen hiervon ab. */
    private static String state() {
        // Gives strings such as "play/true" or "-/false". The first part is "-" when nothing is
        // wanted, and the part after the slash is whether an own screen exists, which also decides
        // whether the remove button is active.
        Playback p = Watch.shownTarget().wanted();
        return (p == null ? "-" : p.playing() ? "play" : "pause") + "/" + Watch.hasOwnScreen();
    }

    @Override
    protected void init() {
        // This is recorded before building, so tick compares later states against the state these
        // widgets reflect.
        built = state();
        int px = left();
        int top = top();
        Playback now = Watch.shownTarget().wanted();

        // The field is drawn without a border over the dark rounded box that extractRenderState
        // paints at top + 27.
        link = new EditBox(font, px + 12, top + 32, PANEL_W - 100, 10, Component.literal("Link"));
        link.setBordered(false);
        link.setMaxLength(2048);
        link.setHint(Component.literal(Lang.tr("Link zum Video")).withColor(Theme.TEXT_DIM));
        link.setValue(typed);
        // Every edit goes into typed, which play() reads and the next rebuild puts back into the
        // new field.
        link.setResponder(text -> typed = text);
        addRenderableWidget(link);
        addRenderableWidget(new CrimeButton(px + PANEL_W - 80, top + 27, 72, 18, "Abspielen", true, this::play));

        // Spulen, Pause/Weiter, Stopp: nur mit laufender Wiedergabe.
        int bw = (PANEL_W - 16 - 3 * 4) / 4;
        CrimeButton[] controls = {
                new CrimeButton(px + 8, top + 84, bw, 20, "-10 s", false, () -> act(() -> Watch.seekBy(-STEP_MS))),
                new CrimeButton(px + 8 + (bw + 4), top + 84, bw, 20,
                        now != null && !now.playing() ? "Weiter" : "Pause", false, () -> act(Watch::togglePause)),
                new CrimeButton(px + 8 + 2 * (bw + 4), top + 84, bw, 20, "+10 s", false, () -> act(() -> Watch.seekBy(STEP_MS))),
                new CrimeButton(px + 8 + 3 * (bw + 4), top + 84, bw, 20, "Stopp", false, () -> act(Watch::stop))
        };
        for (CrimeButton b : controls) {
            // All four buttons are disabled while no playback is wanted. The middle label shows
            // Weiter only when the wanted playback is paused.
            b.active = now != null;
            addRenderableWidget(b);
        }

        // Two buttons fit across with one 4-pixel gap: (260 - 16 - 4) / 2 = 120 each, so the
        // second starts at px + 8 + 120 + 4 = px + 12 + 120.
        int hw = (PANEL_W - 16 - 4) / 2;
        addRenderableWidget(new CrimeButton(px + 8, top + 108, hw, 20, "Leinwand setzen", false, () -> {
            // Die Ecken werden in der Welt angeklickt, also schliesst der Screen ganz.
            Watch.startPlacing();
            minecraft.gui.setScreen(null);
        }));
        CrimeButton remove = new CrimeButton(px + 12 + hw, top + 108, hw, 20, "Leinwand entfernen", false,
                () -> act(Watch::removeOwnScreen));
        // This flag is part of state(), so placing or removing a screen triggers a rebuild that
        // updates the button.
        remove.active = Watch.hasOwnScreen();
        addRenderableWidget(remove);

        // Centred below the panel, 8 pixels under its bottom edge.
        addRenderableWidget(new CrimeButton(width / 2 - 60, top + PANEL_H + 8, 120, 20, "Zurück", false, this::onClose));
        setInitialFocus(link);
    }

    private void play() {
        // A blank link does nothing and leaves the widgets as they are.
        if (typed.isBlank()) return;
        Watch.play(typed);
        // Rebuilding right away makes the controls show the new playback without waiting for tick.
        rebuild();
    }

    /**
     * Wraps the playback buttons: it runs the Watch call, then rebuilds so labels and active flags
     * change at once.
     */
    private void act(Runnable action) {
        action.run();
        rebuild();
    }

    /** Baut die Knoepfe neu; der Fokus bleibt im Link-Feld, falls er dort war. */
    private void rebuild() {
        // Focus is read before rebuildWidgets replaces the link field with a new one. The new
        // field gets focus from init's setInitialFocus, and that focus is cleared again when the
        // user was not typing.
        boolean typing = getFocused() == link;
        rebuildWidgets();
        if (!typing) setFocused(null);
    }

    @Override
    public void tick() {
        // Der Zustand kann sich auch ohne diesen Screen aendern (/watch, Host, Ende).
        if (!state().equals(built)) rebuild();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter im Link-Feld spielt ab.
        if ((event.key() == 40 || event.key() == 88) && getFocused() == link) {
            play();
            return true;
        }
        // Other keys, and these keys outside the link field, go through the normal screen
        // handling.
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first; only a click none of them takes can reach the progress bar.
        if (super.mouseClicked(event, doubleClick)) return true;
        // Ein Klick auf den Fortschrittsbalken springt an diese Stelle.
        long duration = duration();
        int px = left();
        int top = top();
        // The hit area spans the bar's 240-pixel width from px + 10 and 8 rows from top + 68, a
        // little taller than the 4-pixel bar drawn at top + 70. A duration of 0 turns seeking off.
        if (event.button() == 1 && duration > 0 && Theme.inside(event.x(), event.y(), px + 10, top + 68, PANEL_W - 20, 8)) {
            // This is the fraction along the bar: a click 60 pixels in gives 60 / 240 = 0.25, so a
            // 200000 ms video seeks to 50000 ms.
            float f = (float) ((event.x() - (px + 10)) / (PANEL_W - 20));
            Watch.seekTo((long) (f * duration));
            return true;
        }
        return false;
    }

    /** Laenge des gezeigten Videos, 0 wenn unbekannt oder live. */
    private static long duration() {
        Target t = Watch.shownTarget();
        VideoPlayer p = t.player();
        // The result is also 0 when nothing is wanted or no player exists yet, which hides the
        // total time and disables seeking on the bar.
        if (t.wanted() == null || p == null || p.media().live()) return 0;
        return p.media().durationMs();
    }

    private static String time(long ms) {
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as 62:05.
        long s = ms / 1000;
        return s / 60 + ":" + String.format("%02d", s % 60);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuStyle.background(g, 0, 0, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int px = left();
        int top = top();
        g.centeredText(font, Lang.tr("Watchparty"), width / 2, top - 14, Theme.TEXT);
        // A short accent line, 48 pixels wide, under the centred title.
        g.fill(width / 2 - 24, top - 3, width / 2 + 24, top - 2, Theme.accent(0xC0));

        Theme.round(g, px, top + 4, PANEL_W, PANEL_H - 4, 0xB0141217);
        Theme.frame(g, px, top + 4, PANEL_W, PANEL_H - 4, 0x30FFFFFF);

        g.text(font, Lang.tr("Link"), px + 10, top + 14, Theme.TEXT_DIM);
        // Backdrop for the borderless link field; it is 92 pixels narrower than the panel, leaving
        // room for the play button.
        Theme.round(g, px + 8, top + 27, PANEL_W - 92, 18, 0x60000000);

        // Status: Laden oder Fehler, sonst was gerade laeuft.
        Target target = Watch.shownTarget();
        Playback now = target.wanted();
        VideoPlayer player = target.player();
        String status = target.status();
        String line;
        int color = Theme.TEXT_DIM;
        // A status wins over the title. With a wanted playback but no player yet, the raw link is
        // shown instead of the media title.
        if (status != null) {
            line = status;
            color = Theme.accent(0xFF);
        } else if (now == null) {
            line = Lang.tr("Gerade läuft nichts");
        } else {
            line = player != null ? player.media().title() : now.link();
            color = Theme.TEXT;
        }
        long duration = duration();
        String time = "";
        // The track is always drawn; the filled part is drawn only when the length is known.
        g.fill(px + 10, top + 70, px + PANEL_W - 10, top + 74, 0x40FFFFFF);
        if (now != null) {
            long pos = now.expectedMs();
            if (duration > 0) {
                // Clamping keeps the fill inside the track: at 30000 of 120000 ms, w = round(240 *
                // 0.25) = 60.
                pos = Math.min(pos, duration);
                int w = Math.round((PANEL_W - 20) * (pos / (float) duration));
                g.fill(px + 10, top + 70, px + 10 + w, top + 74, Theme.accent(0xFF));
            }
            // Without a known length only the position shows, e.g. 1:05; otherwise both show, e.g.
            // 1:05 / 4:00.
            time = duration > 0 ? time(pos) + " / " + time(duration) : time(pos);
            g.text(font, time, px + PANEL_W - 10 - font.width(time), top + 56, Theme.TEXT_DIM);
        }
        // The status line is cut to the width left beside the time plus a 6-pixel gap, so the two
        // never overlap on the same row.
        int room = PANEL_W - 20 - (time.isEmpty() ? 0 : font.width(time) + 6);
        g.text(font, font.plainSubstrByWidth(line, room), px + 10, top + 56, color);

        // Widgets are drawn last, on top of the panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from; the back button ends here too.
        minecraft.gui.setScreen(parent);
    }
}

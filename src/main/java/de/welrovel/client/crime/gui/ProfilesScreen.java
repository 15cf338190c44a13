/*
 * Lists saved profiles as rows, each with a load button and a delete button, and adds a name field
 * with a save button for a new profile. init builds every widget from Profiles.list(). Each load,
 * delete or save calls rebuildWidgets, which runs init again, so the rows and the active highlight
 * follow the new state. The entered name is kept in a field rather than only in the EditBox, so it
 * survives those rebuilds. extractRenderState draws the panel behind the widgets, using the same
 * rows value and geometry as init.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.Profiles;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Profilwahl: vorhandene Profile laden oder löschen, neues speichern. */
public class ProfilesScreen extends Screen implements Animated {
    private static final int PANEL_W = 260;
    private static final int TOP = 34;
    private static final int ROW = 22;

    private final Screen parent;
    private EditBox name;
    private String typed = "";
    /**
     * Number of profile rows actually shown, set in init and read by extractRenderState to size
     * the panel.
     */
    private int rows;

    @Override public ScreenMotion motion() { return motion; }
    private final ScreenMotion motion = new ScreenMotion();

    public ProfilesScreen(Screen parent) {
        super(Component.literal("Profile"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int pw = Math.min(PANEL_W, width - 24);
        int px = (width - pw) / 2;
        List<String> all = Profiles.list();
        // Nur so viele Zeilen, wie auf den Bildschirm passen.
        int space = Math.max(1, (height - TOP - 92) / ROW);
        // With height 240, space is (240 - 34 - 92) / 22 = 5, so at most five profiles get a row
        // and any further ones are not shown.
        rows = Math.min(all.size(), space);
        int y = TOP + 6;
        for (int i = 0; i < rows; i++) {
            String p = all.get(i);
            boolean active = p.equals(Profiles.current());
            addRenderableWidget(new CrimeButton(px + 8, y, pw - 40, 18, p, active, () -> {
                Profiles.load(p); rebuildWidgets();
            }));
            addRenderableWidget(new CrimeButton(px + pw - 28, y, 20, 18, "✕", false, () -> {
                Profiles.delete(p); rebuildWidgets();
            }));
            y += ROW;
        }
        // Math.max keeps one row's slot when there are no profiles, leaving room for the
        // empty-list message; extractRenderState repeats this formula and must stay equal to it.
        int fy = TOP + 14 + Math.max(rows, 1) * ROW;
        name = new EditBox(font, px + 12, fy + 5, pw - 110, 10, Component.literal("Name"));
        name.setBordered(false);
        name.setMaxLength(32);
        name.setHint(Component.literal(Lang.tr("Name des neuen Profils")).withColor(Theme.TEXT_DIM));
        // Restores text typed before a rebuild; the responder below keeps typed in step with every
        // edit.
        name.setValue(typed);
        name.setResponder(s -> typed = s);
        addRenderableWidget(name);
        addRenderableWidget(new CrimeButton(px + pw - 92, fy, 84, 18, "Speichern", true, () -> {
            // Saves only when the cleaned name is non-empty, and clears typed before rebuilding so
            // the new field starts empty.
            if (!Profiles.clean(typed).isEmpty()) { Profiles.save(typed); typed = ""; rebuildWidgets(); }
        }));
        addRenderableWidget(new CrimeButton(width / 2 - 60, height - 26, 120, 20, "Zurück", false, this::onClose));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        MenuStyle.background(g, 0, 0, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int pw = Math.min(PANEL_W, width - 24);
        int px = (width - pw) / 2;
        int ph = TOP + Math.max(rows, 1) * ROW;
        g.centeredText(font, Lang.tr("Profile"), width / 2, 12, Theme.TEXT);
        g.fill(width / 2 - 24, 23, width / 2 + 24, 24, Theme.accent(0xC0));
        Theme.round(g, px, TOP - 4, pw, ph, 0xB0141217);
        Theme.frame(g, px, TOP - 4, pw, ph, 0x30FFFFFF);
        if (rows == 0) {
            g.centeredText(font, Lang.tr("Noch keine Profile"), width / 2, TOP + 11, Theme.TEXT_DIM);
        }
        int fy = TOP + 14 + Math.max(rows, 1) * ROW;
        Theme.round(g, px + 8, fy, pw - 104, 18, 0x60000000);
        g.centeredText(font, Lang.tr("Lädt Module, Einstellungen und HUD-Plätze. Favoriten bleiben."),
                width / 2, fy + 28, Theme.TEXT_DIM);
        // Widgets are drawn after the panel so they sit on top of it.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}

/*
 * Dialog that lets the player enter X/Y/Z coordinates and an optional name, then creates a
 * waypoint there. The first layout seeds the axis fields from the player's block position. Each
 * field's responder copies its text into typed or typedName, so the values survive rebuildWidgets
 * and resizes. create parses each axis, allowing "~" for relative values, and checks the ranges.
 * On success it hands the position to Waypoints and returns to the parent. On failure it raises
 * the error flag, which tints the fields red in extractRenderState until the next axis edit.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.feature.Waypoints;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/** Kleines Waypoint-Dialog: X/Y/Z und optionaler Name. */
public class WaypointScreen extends Screen implements Animated {
    private final ScreenMotion motion = new ScreenMotion();

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    private static final int PANEL_W = 240;
    private static final String[] AXES = {"X", "Y", "Z"};

    private final Screen parent;
    private final EditBox[] coords = new EditBox[3];
    /** Getippter Wert je Achse ueberlebt Re-Layout. */
    private final String[] typed = new String[3];

    private EditBox name;
    private String typedName = "";
    private boolean error;

    public WaypointScreen(Screen parent) {
        super(Component.literal(Lang.tr("Neuer Wegpunkt")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // typed[0] is null only before the first layout, so a rebuild keeps the user's edits
        // instead of resetting them to the player position.
        if (typed[0] == null) fillCurrent();

        // Must match the geometry in extractRenderState; for example, width 400 gives px 80, so
        // the boxes line up with the drawn panel.
        int px = (width - PANEL_W) / 2;
        int top = height / 2 - 62;

        int fw = 70;
        for (int i = 0; i < 3; i++) {
            int axis = i;
            // Each box sits 16 px into its 70-wide slot and is 50 wide, leaving room for the axis
            // letter drawn at slot x + 6.
            EditBox box = new EditBox(font, px + 8 + i * (fw + 6) + 16, top + 34, fw - 20, 10,
                    Component.literal(AXES[i]));
            box.setBordered(false);
            box.setMaxLength(12);
            box.setValue(typed[i]);
            // Any axis edit clears the error tint.
            box.setResponder(text -> { typed[axis] = text; error = false; });
            coords[i] = addRenderableWidget(box);
        }

        name = new EditBox(font, px + 12, top + 62, PANEL_W - 24, 10, Component.literal("Name"));
        name.setBordered(false);
        name.setMaxLength(32);
        name.setHint(Component.literal(Lang.tr("Name (optional)")).withColor(0xFF8E8A96));
        name.setValue(typedName);
        name.setResponder(text -> typedName = text);
        addRenderableWidget(name);

        addRenderableWidget(new CrimeButton(px + 8, top + 84, PANEL_W - 16, 18, "Aktuelle Position", false, () -> {
            fillCurrent();
            // Rebuild, damit die Felder die eingesetzten Werte tatsaechlich anzeigen
            rebuildWidgets();
        }));
        addRenderableWidget(new CrimeButton(px + 8, top + 106, (PANEL_W - 16 - 6) / 2, 20, "Abbrechen", false, this::onClose));
        addRenderableWidget(new CrimeButton(px + 14 + (PANEL_W - 16 - 6) / 2, top + 106, (PANEL_W - 16 - 6) / 2, 20, "Erstellen", true, this::create));

        setInitialFocus(coords[0]);
    }

    private void fillCurrent() {
        // Without a player the fields fall back to 0/0/0.
        BlockPos p = minecraft.player == null ? BlockPos.ZERO : minecraft.player.blockPosition();
        typed[0] = String.valueOf(p.getX());
        typed[1] = String.valueOf(p.getY());
        typed[2] = String.valueOf(p.getZ());
    }

    /** null = nicht parsebar. "~" = eigene Koordinate, "~n" = eigene + n. */
    static Integer parse(String text, int own) {
        // Examples: "~-3" with own 64 gives 61, "~" gives own, " 12 " gives 12, and "" or "~x"
        // gives null.
        String t = text.strip();
        try {
            if (t.startsWith("~")) {
                return own + (t.length() == 1 ? 0 : Integer.parseInt(t.substring(1)));
            }
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void create() {
        // Relative coordinates need the player position, so without a player or level the dialog
        // just closes.
        if (minecraft.player == null || minecraft.level == null) { onClose(); return; }

        BlockPos own = minecraft.player.blockPosition();
        Integer x = parse(typed[0], own.getX());
        Integer y = parse(typed[1], own.getY());
        Integer z = parse(typed[2], own.getZ());
        // Accepts |x| and |z| up to 30,000,000 and |y| up to 4096; z = 30000001 is rejected. The
        // notification shows the raw typed text.
        if (x == null || y == null || z == null || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000
                || Math.abs(y) > 4096) {
            error = true;
            Notify.show(Lang.tr("Ung\u00fcltige Koordinaten"), typed[0] + " " + typed[1] + " " + typed[2],
                    Items.BARRIER, 0xFFFF3B3B);
            return;
        }

        // typedName may be empty.
        Waypoints.create(minecraft, new BlockPos(x, y, z), typedName);
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuStyle.background(g, 0, 0, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int px = (width - PANEL_W) / 2;
        int top = height / 2 - 62;

        g.centeredText(font, Lang.tr("Neuer Wegpunkt"), width / 2, top - 14, 0xFFF2F0F5);
        g.fill(width / 2 - 24, top - 3, width / 2 + 24, top - 2, Theme.accent(0xC0));

        // Panel spans top + 4 to top + 132 and contains the coordinate slots, the name strip and
        // the buttons.
        Theme.round(g, px, top + 4, PANEL_W, 128, 0xB0141217);
        Theme.frame(g, px, top + 4, PANEL_W, 128, 0x30FFFFFF);

        g.text(font, Lang.tr("Koordinaten"), px + 10, top + 14, 0xFF8E8A96);
        int fw = 70;
        for (int i = 0; i < 3; i++) {
            int fx = px + 8 + i * (fw + 6);
            // Red slot backgrounds while error is set.
            Theme.round(g, fx, top + 29, fw, 18, error ? 0x80601010 : 0x60000000);
            g.text(font, AXES[i], fx + 6, top + 34, Theme.accent(0xFF));
        }
        Theme.round(g, px + 8, top + 57, PANEL_W - 16, 18, 0x60000000);

        // Widgets are drawn last, over the panel and slots.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the dialog is open.
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}

// Stand-in for the host game's class net.minecraft.client.gui.Gui: only the members the mod calls, written from its callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

/**
 * What {@code mc.gui} is: the open screen, the HUD and the toasts. The host-side methods below
 * ({@link #pressKey}, {@link #holdKey}, {@link #releaseKey}, {@link #typeText}, {@link #click}, {@link #drag},
 * {@link #scroll}, {@link #escape}, {@link #tick}, {@link #extractScreen}) feed input to and draw the open screen.
 */
public class Gui {
    private final Minecraft minecraft;
    private boolean clientLevelTeardownInProgress;
    private Screen screen;
    public final Hud hud;
    private final ToastManager toastManager;
    /** The last frame drawn by {@link #extractRenderState(DeltaTracker, boolean, boolean)}. */
    public GuiGraphicsExtractor lastFrame;
    /** Host side: what the open screen drew in the last frame. */
    public List<String> lastScreen = List.of();
    /** Host side: the keys held down (SDL scancodes); their Shift, Ctrl and Alt are the input events' modifiers. */
    private final Set<Integer> held = new HashSet<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
        this.toastManager = new ToastManager();
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Opens a screen: the old one gets removed(), the new one init(width, height) at the window's
     * GUI-scaled size. Without a world a null screen means the title screen.
     */
    public void setScreen(Screen next) {
        // A dead player in a world gets no death screen here, unlike Minecraft's setScreen.
        if (next == null && minecraft.level == null && !clientLevelTeardownInProgress) {
            next = new TitleScreen();
        }
        Screen old = this.screen;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next != null) {
            Window w = minecraft.getWindow();
            // opening a screen from the world lets the mouse go, which puts the pointer at the window's centre
            if (old == null && minecraft.level != null)
                minecraft.mouseHandler.setPosition(w.getScreenWidth() / 2.0, w.getScreenHeight() / 2.0);
            // Minecraft also calls added() on the new screen and releases all key mappings before
            // init, and this stub does neither.
            next.init(w.getGuiScaledWidth(), w.getGuiScaledHeight());
        }
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** One frame of the GUI: the HUD (in a world, unless hidden; the line above the hotbar; the tab list while its key is held), the screen, the toasts. */
    public void extractRenderState(DeltaTracker deltaTracker, boolean shouldRenderLevel, boolean resourcesLoaded) {
        Window w = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(w.getGuiScaledWidth(), w.getGuiScaledHeight());
        if (shouldRenderLevel && minecraft.level != null && !hud.isHidden()) {
            hud.extractCrosshair(graphics, deltaTracker);
            hud.getBossOverlay().extractRenderState(graphics);
            Objective sidebar = minecraft.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
            if (sidebar != null) hud.extractScoreboardSidebar(graphics, sidebar);
            FabricHost.extractHud(graphics, deltaTracker);
            // the line above the hotbar stays three seconds
            if (minecraft.player != null && minecraft.player.overlayMessage != null
                    && minecraft.level.getGameTime() - minecraft.player.overlayMessageTime < 60)
                graphics.centeredText(minecraft.font, minecraft.player.overlayMessage, graphics.guiWidth() / 2,
                        graphics.guiHeight() - 68, 0xFFFFFFFF);
            if (minecraft.options.keyPlayerList.isDown())
                hud.getTabList().extractRenderState(graphics, graphics.guiWidth());
        }
        int screenFrom = graphics.drawn.size();
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX(), mouseY(),
                    deltaTracker.getGameTimeDeltaTicks());
        }
        lastScreen = List.copyOf(graphics.drawn.subList(screenFrom, graphics.drawn.size()));
        toastManager.extractRenderState(graphics);
        lastFrame = graphics;
    }

    // ---- host side: input to and drawing of the open screen ----

    private int scale() {
        return Math.max(1, minecraft.getWindow().getGuiScale());
    }

    private int mouseX() {
        return (int) (minecraft.mouseHandler.xpos() / scale());
    }

    private int mouseY() {
        return (int) (minecraft.mouseHandler.ypos() / scale());
    }

    private void moveMouse(double x, double y) {
        minecraft.mouseHandler.setPosition(x * scale(), y * scale());
    }

    /** Host side: the modifier bits of the held keys (SDL keymod bits of LShift, RShift, LCtrl, RCtrl, LAlt, RAlt). */
    public int modifiers() {
        int m = 0;
        for (int key : held) {
            m |= switch (key) {
                case 225 -> 0x1;
                case 229 -> 0x2;
                case 224 -> 0x40;
                case 228 -> 0x80;
                case 226 -> 0x100;
                case 230 -> 0x200;
                default -> 0;
            };
        }
        return m;
    }

    /** Host side: a key press and its release (SDL scancode) on the open screen. */
    public boolean pressKey(int key, int modifiers) {
        Screen s = screen;
        if (s == null) return false;
        KeyEvent event = new KeyEvent(key, modifiers);
        boolean used = s.keyPressed(event);
        if (screen == s) s.keyReleased(event);
        return used;
    }

    public boolean pressKey(int key) {
        return pressKey(key, modifiers());
    }

    /** Host side: a key goes down and stays down until {@link #releaseKey}; the open screen gets its press. */
    public boolean holdKey(int key) {
        held.add(key);
        return screen != null && screen.keyPressed(new KeyEvent(key, modifiers()));
    }

    /** Host side: a held key is let go; the open screen gets its release. */
    public boolean releaseKey(int key) {
        held.remove(key);
        return screen != null && screen.keyReleased(new KeyEvent(key, modifiers()));
    }

    /** Host side: Escape on the open screen. */
    public boolean escape() {
        return pressKey(KeyEvent.ESCAPE, 0);
    }

    /** Host side: typed text, one character event per code point, to the open screen. */
    public void typeText(String text) {
        text.codePoints().forEach(cp -> {
            if (screen != null) screen.charTyped(new CharacterEvent(cp, 0));
        });
    }

    /** Host side: a click (press and release) at GUI coordinates, with the held modifiers; button 1 left, 2 middle, 3 right. */
    public boolean click(double x, double y, int button) {
        moveMouse(x, y);
        Screen s = screen;
        if (s == null) return false;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, modifiers());
        boolean used = s.mouseClicked(event, false);
        if (screen == s) s.mouseReleased(event);
        return used;
    }

    /** Host side: a drag: the press at the first point, moves of at most 4 to the second, the release there. */
    public boolean drag(double x1, double y1, double x2, double y2, int button) {
        moveMouse(x1, y1);
        Screen s = screen;
        if (s == null) return false;
        int modifiers = modifiers();
        boolean used = s.mouseClicked(new MouseButtonEvent(x1, y1, button, modifiers), false);
        int steps = (int) Math.max(1, Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4));
        double px = x1;
        double py = y1;
        for (int i = 1; i <= steps && screen == s; i++) {
            double x = x1 + (x2 - x1) * i / steps;
            double y = y1 + (y2 - y1) * i / steps;
            moveMouse(x, y);
            s.mouseDragged(new MouseButtonEvent(x, y, button, modifiers), x - px, y - py);
            px = x;
            py = y;
        }
        if (screen == s) s.mouseReleased(new MouseButtonEvent(x2, y2, button, modifiers));
        return used;
    }

    /** Host side: the mouse wheel at GUI coordinates; positive is away from the user. */
    public boolean scroll(double x, double y, double amount) {
        moveMouse(x, y);
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    /** Host side: one client tick of the GUI: the HUD's tick counter, then the open screen. */
    public void tick() {
        hud.tick();
        tickScreen();
    }

    /** Host side: one client tick of the open screen and its after-tick events. */
    public void tickScreen() {
        Screen s = screen;
        if (s == null) return;
        s.tick();
        FabricHost.afterScreenTick(s);
    }

    /** Host side: draws the open screen (backdrop, content, after-extract events) into g. */
    public void extractScreen(GuiGraphicsExtractor g, float partialTick) {
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(g, mouseX(), mouseY(), partialTick);
    }
}

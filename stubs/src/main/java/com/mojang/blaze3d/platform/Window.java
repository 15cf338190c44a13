// Stand-in for the host game's class com.mojang.blaze3d.platform.Window: only the members the mod and the other stand-ins call, written from their callers.
// No real window: a fixed 854x480 frame at GUI scale 2 (427x240 GUI units).
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private int guiScale;
    private boolean focused = true;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }

    public boolean isFocused() {
        return focused;
    }

    /** The native window handle; 0 as no window exists. */
    public long handle() {
        return 0L;
    }

    /** Host side: resizes the frame. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Host side: changes the GUI scale. */
    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    /** Host side: window focus. */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}

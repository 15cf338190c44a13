// Stand-in for the host game's class com.mojang.blaze3d.platform.Window: only the members the mod and the other stand-ins call, written from their callers.
// A fixed 854x480 frame at GUI scale 2 (427x240 GUI units); its handle is a hidden SDL window of SDL's offscreen
// video driver (no display needed), made when the handle is first asked for.
package com.mojang.blaze3d.platform;

import org.lwjgl.sdl.SDLError;
import org.lwjgl.sdl.SDLHints;
import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLVideo;

public class Window {
    private int width;
    private int height;
    private int guiScale;
    private boolean focused = true;
    private long handle;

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
        // Same as the frame size here; the game's window reports the window size, which can differ
        // from the framebuffer on scaled displays.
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

    /** The native window handle: a hidden window of SDL's offscreen driver. */
    public long handle() {
        if (handle == 0) {
            SDLHints.SDL_SetHint(SDLHints.SDL_HINT_VIDEO_DRIVER, "offscreen");
            if (!SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO)) throw new IllegalStateException("SDL: " + SDLError.SDL_GetError());
            handle = SDLVideo.SDL_CreateWindow("Minecraft", width, height, SDLVideo.SDL_WINDOW_HIDDEN);
        }
        return handle;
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

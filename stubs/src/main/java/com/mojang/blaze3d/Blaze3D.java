// Stand-in for the host game's class com.mojang.blaze3d.Blaze3D: only the members the mod calls, written from its callers.
package com.mojang.blaze3d;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static double getTime() {
        return System.nanoTime() / 1.0e9;
    }

    /** Opens a file or folder with the desktop's handler; nothing opens when there is none. */
    public static void openPath(Path path) {
        try {
            if (java.awt.Desktop.isDesktopSupported()) {
                java.awt.Desktop.getDesktop().open(path.toFile());
            }
        } catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
            // no desktop here
        }
    }

    public static void openPath(File file) {
        openPath(file.toPath());
    }
}

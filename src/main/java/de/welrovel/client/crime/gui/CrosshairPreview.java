package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Crosshair;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * Vorschau des Crosshair-Editors: das Fadenkreuz in Originalgroesse und daneben vergroessert,
 * vor einer kleinen Szene aus Himmel und Boden.
 */
public final class CrosshairPreview {

    public static final int HEIGHT = 86;
    private static final float MAX_ZOOM = 3f, HIT_SECONDS = 0.6f;

    private CrosshairPreview() {}

    /** Nur auf der Crosshair-Seite. */
    public static boolean wanted(Object page) {
        return page == Modules.crosshair;
    }

    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w) {
        int h = HEIGHT - 4;
        Theme.round(g, x, y, w, h, 0xFF1C191F);

        // Himmel, Boden und eine Reihe Bloecke als Hintergrund.
        g.fillGradient(x + 1, y + 1, x + w - 1, y + h * 3 / 5, 0xFF6FA8E6, 0xFFB9D7F2);
        g.fillGradient(x + 1, y + h * 3 / 5, x + w - 1, y + h - 1, 0xFF5E9E3A, 0xFF3F6E28);
        for (int i = 0; i < 6; i++) {
            int gx = x + 1 + i * (w - 2) / 6;
            // Block tops step up by 0, 3 and 6 px in turn.
            g.fill(gx, y + h * 3 / 5 - 4 - i % 3 * 3, gx + (w - 2) / 6 - 6, y + h * 3 / 5, 0xFF4F8A32);
        }
        g.text(font, Lang.tr("Vorschau"), x + 6, y + 5, 0xC0FFFFFF, true);

        // Hit-Marker alle 2 s abspielen und ueber 0,6 s ausblenden, wenn er aktiviert ist.
        float clock = Util.getMillis() % 2000 / 1000f;
        // clock runs 0 to 2 s; during the first 0.6 s hit falls from 1 to 0, otherwise it is 0.
        float hit = Modules.crosshairHitMarker.get() && clock < HIT_SECONDS ? 1 - clock / HIT_SECONDS : 0;
        int midX = x + w / 4;
        int midY = y + h / 2 + 2;
        int scaleY = y + h - 12;

        // Links in Originalgroesse.
        Crosshair.draw(g, midX, midY, hit, midX + midY);
        g.text(font, "1x", midX - font.width("1x") / 2, scaleY, 0xC0FFFFFF, true);

        // Groessten Zoom in halben Schritten nehmen, der in die Vorschau passt, zwischen 1x und 3x.
        float shape = Crosshair.shapeExtent(), bitmap = Crosshair.extent();
        // Zoom is limited both by the label row and by the bottom edge of the box.
        float fit = Math.min((scaleY - midY) / shape, (y + h - 2 - midY) / bitmap);
        // Rounded down to half steps, e.g. fit 2.7 becomes 2.5; never below 1x even if it
        // overflows.
        float zoom = Math.max(1, Math.min(MAX_ZOOM, Mth.floor(fit * 2) / 2f));
        int zoomX = x + w * 5 / 8;
        g.pose().pushMatrix();
        g.pose().translate(zoomX, midY);
        g.pose().scale(zoom, zoom);
        Crosshair.draw(g, 0, 0, hit, midX + midY);
        g.pose().popMatrix();

        // Whole zooms print as "2x", not "2.0x".
        String scale = (zoom == Mth.floor(zoom) ? "" + Mth.floor(zoom) : "" + zoom) + "x";
        g.text(font, scale, zoomX - font.width(scale) / 2, scaleY, 0xC0FFFFFF, true);
    }
}

/*
 * Draws a fixed logo: a box holding the Theme.ICON texture at (2, 1) followed by the two words
 * "Crime" and "Client". The first is in a fixed light colour, the second in the accent colour
 * taken at its position. The box width is recomputed each draw from the text width.
 */
package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/** Statisches Logo aus CrimeClient-Schriftzug: "Crime" in Neutral, "Client" in der dynamischen Farbe. */
public class WatermarkHud extends HudModule {

    public WatermarkHud() {
        super("watermark", "Logo", "CrimeClient-Schriftzug in der Ecke", true, 0, 0, 2, 2);
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        String crime = "Crime";
        String client = "Client";
        int textW = mc.font.width(crime) + mc.font.width(client);
        // Text starts at 22 px, right of the 16 px icon, with 5 px padding after it.
        width = 22 + textW + 5;
        height = 17;
        Theme.hudBox(g, 0, 0, width, height);
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.ICON, 2, 1, 0, 0, 16, 16, 128, 128, 128, 128, 0xFFFFFFFF);
        int x = 22;
        Theme.hudText(g, mc.font, crime, x, 5, 0xFFF2F0F5);
        // hudAccent gets the word's own coordinates, matching how the other HUD modules call it.
        Theme.hudText(g, mc.font, client, x + mc.font.width(crime), 5, Theme.hudAccent(x + mc.font.width(crime), 5));
    }
}

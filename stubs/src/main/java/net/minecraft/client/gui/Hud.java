// Stand-in for the host game's class net.minecraft.client.gui.Hud: only the members the mod calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

/** The in-game overlay ({@code mc.gui.hud}): whether it is hidden and its tick counter. */
public class Hud {
    private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    private final Minecraft minecraft;
    private boolean hidden;
    private int guiTicks;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Host side: hide or show the overlay (what F1 does). */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    /** The crosshair in the middle of the screen (a sprite; drawn as nothing here). */
    void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, CROSSHAIR_SPRITE,
                (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 15, 15);
    }

    /** Host side: one client tick of the overlay. */
    public void tick() {
        guiTicks++;
    }

    /** The sprite of an effect's icon: "mob_effect/<effect path>" in the effect's namespace. */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return effect.unwrapKey()
                .map(key -> Identifier.fromNamespaceAndPath(key.identifier().getNamespace(),
                        "mob_effect/" + key.identifier().getPath()))
                .orElse(Identifier.withDefaultNamespace("mob_effect/missing"));
    }
}

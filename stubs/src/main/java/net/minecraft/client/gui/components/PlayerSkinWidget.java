// Stand-in for the host game's class net.minecraft.client.gui.components.PlayerSkinWidget: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/** A turnable player figure wearing the supplied skin; the figure itself is not drawn here. */
public class PlayerSkinWidget extends AbstractWidget {
    private final EntityModelSet models;
    private final Supplier<PlayerSkin> skin;

    /**
     * Dragging never turns the figure here, unlike the game's widget, which turns it with mouse
     * drags.
     */
    public PlayerSkinWidget(int width, int height, EntityModelSet models, Supplier<PlayerSkin> skin) {
        super(0, 0, width, height, Component.empty());
        this.models = models;
        this.skin = skin;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        skin.get();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}

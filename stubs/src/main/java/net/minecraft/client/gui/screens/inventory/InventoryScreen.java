// Stand-in for the host game's class net.minecraft.client.gui.screens.inventory.InventoryScreen: host side only.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * The player's own inventory, opened by the inventory key: a container screen of the player's menu, with the recipe
 * book's button (a click does nothing here) and the player's effects listed to the right of the window.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final Identifier EFFECT_BACKGROUND = Identifier.withDefaultNamespace("container/inventory/effect_background");

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.literal("Inventory"));
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new AbstractButton(leftPos + 104, height / 2 - 22, 20, 18, Component.empty()) {
            @Override
            public void onPress(InputWithModifiers input) {
            }

            @Override
            protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(
                        isHoveredOrFocused() ? "recipe_book/button_highlighted" : "recipe_book/button"), getX(), getY(), width, height);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
            }
        });
    }

    /** The dim, the inventory's texture over the window, then each effect on its background right of the window, one
     *  per 33 px down: its name and its time left. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractBackground(g, mouseX, mouseY, a);
        // The game also draws the player's figure in the window.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight,
                256, 256, -1);
        int x = leftPos + imageWidth + 2, y = topPos;
        for (MobEffectInstance e : minecraft.player.getActiveEffects()) {
            int s = e.getDuration() / 20;
            // The game also draws each effect's icon and adds its level to the name, such as Speed
            // II; here the name alone.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, EFFECT_BACKGROUND, x, y, 120, 32);
            g.text(font, e.getEffect().value().getDisplayName(), x + 10, y + 6, 0xFFFFFFFF);
            g.text(font, e.isInfiniteDuration() ? "∞" : String.format("%02d:%02d", s / 60, s % 60), x + 10, y + 16, 0xFF7F7F7F);
            y += 33;
        }
    }
}

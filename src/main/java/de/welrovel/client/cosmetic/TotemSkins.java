package de.welrovel.client.cosmetic;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.bb.BBModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Maps totem cosmetics to their item model and Blockbench mesh, and finds the
 * skin an item should be drawn with.
 */
public final class TotemSkins {
    private static final Identifier VANILLA = Identifier.withDefaultNamespace("totem_of_undying");

    /** The model file and the mesh behind it. */
    public record Skin(Identifier itemModel, BBModel mesh) {
    }

    /** Keyed by cosmetic id. */
    private static final Map<String, Skin> MODELS = new HashMap<>();

    private TotemSkins() {
    }

    /**
     * A second registration under the same id replaces the first.
     */
    static void register(String cosmeticId, Identifier model, BBModel mesh) {
        MODELS.put(cosmeticId, new Skin(model, mesh));
    }

    /**
     * The skin for an item: a registered welrovel model with a mesh, or for
     * a vanilla totem the totem cosmetic selected by its holder. {@code owner}
     * falls back to the local player when it is not a player.
     */
    public static Skin skinFor(ItemStack item, ItemOwner owner) {
        // Null when the stack has no item model component.
        Identifier current = item.get(DataComponents.ITEM_MODEL);

        if (current != null && "welrovel".equals(current.getNamespace())) {
            // Linear scan. If two cosmetics share a model, the first one found wins.
            for (Skin skin : MODELS.values()) {
                if (skin.itemModel().equals(current)) {
                    // A registered model without a mesh yields null, so the flat item is drawn.
                    return skin.mesh() == null ? null : skin;
                }
            }
            // Another welrovel model: no totem skin.
            return null;
        }

        // A vanilla totem: use the holder's selected totem cosmetic.
        if (!item.is(Items.TOTEM_OF_UNDYING) || !VANILLA.equals(current)) {
            // Both checks are needed: a totem with a changed model, or another item using the
            // totem model, gets no skin.
            return null;
        }
        // A null owner or a non-player holder uses the local player's selection.
        Player player = owner != null && owner.asLivingEntity() instanceof Player p
            ? p
            : Minecraft.getInstance().player;
        if (player == null || CosmeticsState.hiddenFor(player)) {
            return null;
        }
        Cosmetic c = CosmeticsState.selected(player.getUUID(), Slot.TOTEM);
        // A selected cosmetic that was never registered yields null.
        return c == null ? null : MODELS.get(c.id());
    }
}

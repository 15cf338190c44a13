package de.welrovel.client.cosmetic;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.bb.BBModel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Cosmetic skins for the shield and mace, drawn as .bbmodel meshes.
 *
 * <p>A stack carrying a {@code welrovel_skin} tag shows exactly that
 * skin; otherwise the holder's selected cosmetic applies (none → vanilla).
 */
public final class HeldSkins {

	public record Skin(Slot slot, BBModel mesh, float scale, boolean handTurn) {}

	/**
	 * Per slot, cosmetic id to skin; a second register with the same id replaces the first.
	 */
	private static final Map<Slot, Map<String, Skin>> MODELS = new EnumMap<>(Slot.class);

	private static final String ICON_TAG = "welrovel_skin";

	/** Offset passed for both grip parameters of a custom draw. */
	private static final float GRIP = 2.6f;

	private HeldSkins() {}

	static void register(Slot slot, String cosmeticId, BBModel mesh, float scale, boolean handTurn) {
		MODELS.computeIfAbsent(slot, s -> new HashMap<>()).put(cosmeticId, new Skin(slot, mesh, scale, handTurn));
	}

	/**
	 * The draw descriptor for one item-render call. Scaled skins (outside
	 * the GUI) and hand-turned skins held in a hand get a custom draw;
	 * everything else draws the mesh plainly.
	 */
	public static TotemMeshRenderer.Draw draw(Skin skin, ItemDisplayContext context) {
		boolean inHand = context.firstPerson()
				|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		// Hand turning only applies in first or third person hands; turned is never true in the
		// GUI.
		boolean turned = skin.handTurn() && inHand;
		float scale = skin.scale();
		// In the GUI the plain draw is always used, because scale is ignored there and turned is
		// false.
		if ((scale != 1.0f && context != ItemDisplayContext.GUI) || turned) {
			// First person: only 30% of the extra scale is applied.
			if (context.firstPerson()) scale = 1.0f + (scale - 1.0f) * 0.3f;
			return new TotemMeshRenderer.Draw(skin.mesh(), scale, GRIP, GRIP, 8, turned);
		}
		return TotemMeshRenderer.Draw.of(skin.mesh());
	}

	/** The skin to show for this item stack, or null for vanilla. */
	public static Skin skinFor(ItemStack item, ItemOwner owner) {
		Slot slot;
		if (item.is(Items.SHIELD)) slot = Slot.SHIELD;
		else if (item.is(Items.MACE)) slot = Slot.MACE;
		else return null;
		// Only stacks whose item model is the slot's model.
		if (!Identifier.withDefaultNamespace(slot.key).equals(item.get(DataComponents.ITEM_MODEL))) return null;
		Map<String, Skin> models = MODELS.get(slot);
		if (models == null) return null;
		CustomData data = item.get(DataComponents.CUSTOM_DATA);
		if (data != null) {
			String shown = data.copyTag().getStringOr(ICON_TAG, "");
			// A tagged stack whose id is not registered returns null and does not fall back to the
			// holder's selection.
			if (!shown.isEmpty()) return models.get(shown); // tagged stacks show their own skin
		}
		// Otherwise the holder's selection applies, falling back to the local player.
		Player player = owner != null && owner.asLivingEntity() instanceof Player p ? p : Minecraft.getInstance().player;
		if (player == null || CosmeticsState.hiddenFor(player)) return null;
		Cosmetic c = CosmeticsState.selected(player.getUUID(), slot);
		return c == null ? null : models.get(c.id());
	}

	/** A shield or mace stack tagged with the given skin id. */
	public static ItemStack iconStack(Slot slot, String cosmeticId) {
		ItemStack stack = new ItemStack(slot == Slot.SHIELD ? Items.SHIELD : Items.MACE);
		CompoundTag tag = new CompoundTag();
		tag.putString(ICON_TAG, cosmeticId);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}
}

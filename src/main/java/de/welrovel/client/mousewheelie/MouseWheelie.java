package de.welrovel.client.mousewheelie;

import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mousewheelie.client.inventory.sort.SortMode;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseWheelie {
	public static final String MOD_ID = "mousewheelie";
	public static final String MOD_NAME = "Mouse Wheelie";

	public static final MWConfig config = new MWConfig();

	/** Whether the inventory tweaks module is on; set by syncFromModules. */
	public static boolean active = false;

	public static Logger createLogger(Class<?> clazz) {
		// This gives logger names such as "Mouse Wheelie/ClassName".
		return LoggerFactory.getLogger((MOD_NAME + '/').concat(clazz.getSimpleName()));
	}

	public static Identifier createId(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	/** Copies the inventory tweaks module's settings onto Mouse Wheelie's
	 *  config. Does nothing while the module is not yet created; with the
	 *  module off, active is false and the gated features are switched off. */
	public static void syncFromModules() {
		// Before the module exists, active and the config keep their previous values.
		if (Modules.inventoryTweaks == null) return;
		boolean on = Modules.inventoryTweaks.enabled();
		active = on;

		boolean sort = on && Modules.invSort.get();

		// Indexed by the setting's position, so SORT_MODES must match the setting's option order
		// and length.
		config.sort.primarySort = sort ? SORT_MODES[Modules.invSortMode.index()] : SortMode.NONE;
		config.sort.shiftSort = sort ? SortMode.QUANTITY : SortMode.NONE;
		config.sort.controlSort = sort ? SortMode.ALPHABET : SortMode.NONE;
		config.refill.enable = on && Modules.invRefill.get();
		// Not gated on the module toggle. It only has an effect while refill itself is enabled.
		config.refill.offHand = Modules.invRefillOffhand.get();
		config.scrolling.enable = on && Modules.invScroll.get();
		config.scrolling.invert = Modules.invScrollInvert.get();

		config.toolPicking.holdTool = on && Modules.invToolPick.get();
		config.toolPicking.pickFromInventory = on && Modules.invToolPick.get();
		config.general.enableQuickCraft = on && Modules.invQuickCraft.get();
		config.general.enableDropModifier = on && Modules.invDropModifier.get();
		// Bundle features follow the module toggle alone and have no separate setting.
		config.general.enableBundleDragging = on;
		config.general.pickFromBundles = on;
		config.scrolling.scrollCreativeMenuTabs = on && Modules.invScroll.get();
	}

	/** Sort modes in the order of the module's sort mode setting. */
	private static final SortMode[] SORT_MODES = {
		SortMode.CREATIVE, SortMode.ALPHABET, SortMode.QUANTITY, SortMode.RAW_ID
	};
}

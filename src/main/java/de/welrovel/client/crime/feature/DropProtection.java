package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.AbstractContainerScreenAccessor;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Wegwerf-Schutz: hindert daran, geschützte Items aus Versehen wegzuwerfen.
 * Ist der Doppeldruck eingeschaltet, lässt ein zweiter Druck auf denselben
 * Stack innerhalb einer Sekunde das Item doch fallen.
 */
public final class DropProtection {

    private DropProtection() {}

    /** Zeitfenster, in dem derselbe Stack ein zweites Mal geworfen werden darf. */
    private static final long CONFIRM_MS = 1000;

    private static ItemStack lastBlocked = ItemStack.EMPTY;
    private static long lastBlockedAt;

    /** Hinweis über dem Container-Fenster statt in der Overlay-Zeile. */
    private static final long HINT_MS = 1500;
    private static Component containerHint;
    private static long containerHintAt;

    /**
     * Thread, in dem gerade eine automatisierte Handlung läuft: dort bleibt der
     * Schutz bestehen, aber ohne Freigabe per Doppeldruck und ohne dass der
     * Druck gemerkt wird.
     */
    private static volatile Thread automatedThread;

    /**
     * Führt eine automatisierte Handlung aus; verschachtelte Aufrufe stellen
     * danach den vorigen Thread wieder her.
     */
    public static <T> T automated(Supplier<T> action) {
        // Saved and restored in finally, so nested or throwing actions leave the previous thread
        // in place.
        Thread before = automatedThread;
        automatedThread = Thread.currentThread();
        try {
            return action.get();
        } finally {
            automatedThread = before;
        }
    }

    /** Zeichnet den Hinweis über jedem Container-Fenster. */
    public static void init() {
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (!(screen instanceof AbstractContainerScreen<?>)) return;
            // Registered per container screen on its init, so every container draws the hint.
            ScreenEvents.afterExtract(screen).register((s, g, mouseX, mouseY, delta) -> {
                long age = Util.getMillis() - containerHintAt;
                if (containerHint == null || age > HINT_MS) return;
                AbstractContainerScreenAccessor box = (AbstractContainerScreenAccessor) s;
                // Full opacity until the last 300 ms, then it fades out. At age 1350, alpha is
                // (int) (255 * 0.5) = 127.
                int alpha = (int) (255 * Math.min(1f, (HINT_MS - age) / 300f));
                int textW = mc.font.width(containerHint);
                int x = box.welrovel$leftPos() + box.welrovel$imageWidth() / 2 - textW / 2;
                // 14 pixels above the window, but never higher than y = 2.
                int y = Math.max(2, box.welrovel$topPos() - 14);
                g.textWithBackdrop(mc.font, containerHint, x, y, textW, (alpha << 24) | 0xFFFFFF);
            });
        });
    }

    /**
     * Soll dieser Stapel aufs Drücken hin noch im Inventar bleiben?
     * Respektiert den Doppel-Druck zur Freigabe und zeigt den Hinweis.
     */
    public static boolean blocks(ItemStack stack) {
        if (Modules.dropProtect == null || !Modules.dropProtect.enabled()
                || stack.isEmpty() || !isProtected(stack)) return false;
        long now = Util.getMillis();
        boolean automated = Thread.currentThread() == automatedThread;
        // A second press on the same item within 1000 ms releases it. isSameItem compares only the
        // item type, not count or components.
        if (!automated && Modules.dropProtectTwice.get()
                && now - lastBlockedAt < CONFIRM_MS
                && ItemStack.isSameItem(stack, lastBlocked)) {
            lastBlocked = ItemStack.EMPTY; // nach einer Bestätigung ist Schluss
            return false;
        }
        // Automated presses neither release nor arm the confirmation, so they are always blocked.
        if (!automated) {
            // Copied so that later changes to the live stack don't alter the remembered one.
            lastBlocked = stack.copy();
            lastBlockedAt = now;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String hint = Modules.dropProtectTwice.get()
                    ? Lang.tr("%s geschützt, nochmal drücken zum Wegwerfen", stack.getHoverName().getString())
                    : Lang.tr("%s ist vor dem Wegwerfen geschützt", stack.getHoverName().getString());
            Component text = Component.literal(hint).withColor(Theme.accent() & 0xFFFFFF);
            // Inside a container, the handler from init draws the hint. Elsewhere, the overlay
            // line shows it.
            if (mc.gui.screen() instanceof AbstractContainerScreen<?>) {
                // Im Container erscheint der Hinweis über dem Fenster.
                containerHint = text;
                containerHintAt = now;
            } else {
                mc.player.sendOverlayMessage(text);
            }
        }
        // Blocks even when no player is present to show the hint.
        return true;
    }

    /** Treffer über die Liste oder über die Kategorien? */
    public static boolean isProtected(ItemStack stack) {
        // Erst die einzeln gelisteten Items, dann die Kategorien.
        if (Modules.dropProtectList.contains(id(stack))) return true;
        // Categories are only checked after the explicit list, and any one enabled category that
        // matches is enough.
        if (Modules.dropProtectSwords.get() && (stack.is(ItemTags.SWORDS) || stack.is(ItemTags.SPEARS))) return true;
        if (Modules.dropProtectAxes.get() && stack.is(ItemTags.AXES)) return true;
        if (Modules.dropProtectTools.get() && (stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES))) return true;
        if (Modules.dropProtectRanged.get() && (stack.is(Items.BOW) || stack.is(Items.CROSSBOW)
                || stack.is(Items.TRIDENT) || stack.is(Items.MACE))) return true;
        if (Modules.dropProtectArmor.get() && (stack.is(Items.ELYTRA) || isArmor(stack))) return true;
        if (Modules.dropProtectTotem.get() && stack.is(Items.TOTEM_OF_UNDYING)) return true;
        return Modules.dropProtectEnchanted.get() && stack.isEnchanted();
    }

    private static boolean isArmor(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    /** Hotkey: schaltet das Item in der Hand auf die Geschützt-Liste. */
    public static void toggleHeld() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.getMainHandItem().isEmpty()) {
            Notify.show(Lang.tr("Wegwerf-Schutz"), Lang.tr("Nimm erst ein Item in die Hand"), Items.BARRIER, 0xFFFF8A3D);
            return;
        }
        ItemStack held = mc.player.getMainHandItem();
        // Reports whether the id was added. Protection afterwards may still come from a category.
        boolean added = Modules.dropProtectList.toggle(id(held));
        boolean now = isProtected(held);
        // Removed from the list but still covered by a category: "Bleibt geschützt".
        String title = !added && now ? "Bleibt geschützt" : now ? "Geschützt" : "Nicht mehr geschützt";
        Notify.show(Lang.tr(title), held.getHoverName().getString(), held.copy(), now ? 0xFF3DDC84 : 0xFFFF8A3D);
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}

/*
 * Adds Mouse Wheelie's input handling to every container screen by injecting at the head of its
 * mouse and key handlers. Each hook passes the menu, the slot under the cursor and the modifier
 * state to MWClient, and every hook finds that slot through mouseWheelie_getSlotAt. The click and
 * scroll hooks end the screen's own handling when MWClient reports the input used. The drag and
 * key hooks only observe and always let the screen continue. A middle click stores its slot and
 * modifiers so that mouseWheelie_triggerSort can repeat that sort later.
 */
package de.welrovel.client.mousewheelie.client.mixin;

import de.welrovel.client.mousewheelie.client.MWClient;
import de.welrovel.client.mousewheelie.client.util.ScrollAction;
import de.welrovel.client.mousewheelie.client.util.inject.IContainerScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** container screens: middle click sorts, the wheel moves items (over the creative tab row: changes
 * the tab), shift/ctrl + drag moves stacks, a drag with a bundle fills it, Alt + click throws,
 * right click on a result slot crafts or trades. The work is done in MWClient. */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin implements IContainerScreen {

    /**
     * The open menu and the screen's top-left corner are read from the target class, so slot hit
     * testing works in screen coordinates.
     */
    @Shadow @Final protected AbstractContainerMenu menu;
    @Shadow protected int leftPos;
    @Shadow protected int topPos;

    /** the slot and modifiers of the last middle click, for mouseWheelie_triggerSort. */
    @Unique private Slot mouseWheelie$sortSlot;
    /**
     * Before the first middle click these stay null and false, so a sort triggered through the
     * interface then gets no slot.
     */
    @Unique private boolean mouseWheelie$shift;
    @Unique private boolean mouseWheelie$ctrl;

    @Override
    public Slot mouseWheelie_getSlotAt(double mouseX, double mouseY) {
        return MWClient.slotAt(menu, leftPos, topPos, mouseX, mouseY);
    }

    @Override
    public ScrollAction mouseWheelie_onMouseScroll(double mouseX, double mouseY, double amount) {
        // Creative tab switching gets the wheel first, and the slot-based move runs only when it
        // returns PASS. The cast through Object lets the mixin pass itself as the Screen it is
        // merged into.
        ScrollAction tabs = MWClient.scrollCreativeTabs((Screen) (Object) this, mouseX, mouseY, amount);
        if (tabs.cancelsCustomActions()) return tabs;
        return MWClient.mouseScrolled(menu, mouseWheelie_getSlotAt(mouseX, mouseY), amount);
    }

    @Override
    public boolean mouseWheelie_triggerSort() {
        return MWClient.triggerSort(menu, mouseWheelie$sortSlot, mouseWheelie$shift, mouseWheelie$ctrl);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void mouseWheelie$mouseClicked(MouseButtonEvent event, boolean doubleClick,
            CallbackInfoReturnable<Boolean> cir) {
        Slot slot = mouseWheelie_getSlotAt(event.x(), event.y());
        boolean used;
        // A middle click always goes to the sort path and never to MWClient.mouseClicked, whatever
        // the modifiers.
        if (event.button() == MouseButtonEvent.MIDDLE) {
            mouseWheelie$sortSlot = slot;
            mouseWheelie$shift = event.hasShiftDown();
            mouseWheelie$ctrl = event.hasControlDown();
            used = mouseWheelie_triggerSort();
        } else {
            used = MWClient.mouseClicked(menu, slot, event.button(),
                    event.hasShiftDown(), event.hasControlDown(), event.hasAltDown());
        }
        // A used click is not handed to the screen's own handling.
        if (used) {
            cir.setReturnValue(true);
        }
    }

    /** space held on the screen makes a left click fill the stack up. */
    @Inject(method = "keyPressed", at = @At("HEAD"))
    private void mouseWheelie$keyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // This hook is not cancellable, so the screen's own key handling always runs after
        // MWClient records the key as down.
        MWClient.key(event.key(), true);
    }

    @Inject(method = "keyReleased", at = @At("HEAD"))
    private void mouseWheelie$keyReleased(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        MWClient.key(event.key(), false);
    }

    /** shift or ctrl + drag moves each stack passed over, a drag with a bundle on the cursor puts
     * them into it; the game's own drag still runs. */
    @Inject(method = "mouseDragged", at = @At("HEAD"))
    private void mouseWheelie$mouseDragged(MouseButtonEvent event, double dx, double dy,
            CallbackInfoReturnable<Boolean> cir) {
        MWClient.mouseDragged(menu, mouseWheelie_getSlotAt(event.x(), event.y()), event.button(),
                event.hasShiftDown(), event.hasControlDown());
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void mouseWheelie$mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
            CallbackInfoReturnable<Boolean> cir) {
        // Only the vertical amount is used. Both SUCCESS and FAILURE return true, which ends the
        // screen's own scroll handling.
        if (mouseWheelie_onMouseScroll(mouseX, mouseY, scrollY).cancelsCustomActions()) {
            cir.setReturnValue(true);
        }
    }
}

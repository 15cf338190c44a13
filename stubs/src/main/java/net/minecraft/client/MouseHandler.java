// Stand-in for the host game's class net.minecraft.client.MouseHandler: only the members the mod calls, written from its callers.
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** Host side: moves the pointer (window pixels). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Host side: the pointer moved; in the world (no screen open) the movement is kept for mouse look. */
    public void onMove(double x, double y) {
        if (minecraft.gui.screen() == null) {
            accumulatedDX += x - this.x;
            accumulatedDY += y - this.y;
        }
        setPosition(x, y);
    }

    /** Mouse look: turns the player by the movement kept since the last call, times the sensitivity. */
    public void turnPlayer() {
        // Sensitivity multiplies the movement directly here, while Minecraft first maps it through
        // a cubic curve, (sensitivity times 0.6 plus 0.2) cubed times 8, and can invert Y.
        double sensitivity = minecraft.options.sensitivity().get();
        double dx = accumulatedDX * sensitivity;
        double dy = accumulatedDY * sensitivity;
        accumulatedDX = 0;
        accumulatedDY = 0;
        if (minecraft.player != null) {
            minecraft.player.turn(dx, dy);
        }
    }

    /** The mouse wheel: on an open screen it scrolls the screen, in the world it moves the hotbar selection. */
    public void onScroll(double xOffset, double yOffset) {
        if (minecraft.gui.screen() != null) {
            int scale = Math.max(1, minecraft.getWindow().getGuiScale());
            minecraft.gui.scroll(x / scale, y / scale, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            Inventory inventory = minecraft.player.getInventory();
            int size = Inventory.getSelectionSize();
            // Only the offset's sign counts here, while Minecraft first scales the offset by the
            // wheel-sensitivity option.
            int step = yOffset > 0 ? -1 : 1;
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() + step, size));
        }
    }
}

/*
 * Gives every vanilla widget its own animation tracks and, while the widget draws, publishes it as
 * MenuStyle.drawing. Styling code can then ask the widget being drawn for eased hover and on/off
 * values. The wrap saves and restores the previous value in a finally block, so nested widgets and
 * exceptions both leave the right source in place.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.WidgetMotion;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** every widget eases its own hover and on/off state, and is MenuStyle's motion source while it draws. */
@Mixin(AbstractWidget.class)
public abstract class AbstractWidgetMixin implements WidgetMotion {

    /** per widget, so two checkboxes never share an animation. */
    @Unique private final Anim.Tracks welrovel$motion = new Anim.Tracks();

    @Override
    public float welrovel$hover(boolean hovered) {
        // the same rate as the themed buttons' hover
        return welrovel$motion.get("hover", hovered, 14f);
    }

    @Override
    public float welrovel$state(boolean on) {
        // This uses its own track key, "state", independent of hover, with rate 12 against hover's
        // 14.
        return welrovel$motion.get("state", on, 12f);
    }

    @WrapMethod(method = "extractRenderState")
    private void welrovel$drawing(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, Operation<Void> original) {
        // the previous source is put back, so a widget drawn inside another hands back to it
        WidgetMotion outer = MenuStyle.drawing;
        MenuStyle.drawing = this;
        try {
            original.call(g, mouseX, mouseY, a);
        } finally {
            MenuStyle.drawing = outer;
        }
    }
}

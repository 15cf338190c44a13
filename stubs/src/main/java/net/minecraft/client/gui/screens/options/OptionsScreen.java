// Stand-in for the host game's class net.minecraft.client.gui.screens.options.OptionsScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A page of the game's own menus: its title, the field-of-view slider (30..110) and a Done button back to the
 * parent; leaving it saves the options.
 */
public class OptionsScreen extends MenuPageScreen {
    private final Options options;

    public OptionsScreen(Screen parent, Options options) {
        super("Options", parent);
        this.options = options;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new FovSlider(width / 2 - 155));
    }

    private Component fovLabel() {
        // Always shows the number, unlike the game, which labels 70 as Normal and 110 as Quake
        // Pro.
        return Component.literal("FOV: " + options.fov().get());
    }

    private class FovSlider extends AbstractSliderButton {
        FovSlider(int x) {
            super(x, 42, 150, 20, fovLabel(), (options.fov().get() - 30) / 80.0);
        }

        @Override
        protected void updateMessage() {
            setMessage(fovLabel());
        }

        @Override
        protected void applyValue() {
            options.fov().set((int) Math.round(30 + value * 80));
        }
    }

    @Override
    public void removed() {
        options.save();
    }
}

// Stand-in for the host game's class net.minecraft.client.gui.screens.ConfirmScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A question (wrapped to the screen's width) with a yes and a no button; the callback gets the answer (Escape answers no). */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message,
            Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        Button yes = Button.builder(yesButton, b -> callback.accept(true)).size(150, 20).build();
        yes.setPosition(width / 2 - 155, height / 2 + 30);
        addRenderableWidget(yes);
        Button no = Button.builder(noButton, b -> callback.accept(false)).size(150, 20).build();
        no.setPosition(width / 2 + 5, height / 2 + 30);
        addRenderableWidget(no);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title.getString(), width / 2, height / 2 - 40, 0xFFFFFFFF);
        int y = height / 2 - 20;
        for (FormattedCharSequence line : font.split(message, width - 50)) {
            g.centeredText(font, line, width / 2, y, 0xFFFFFFFF);
            y += font.lineHeight;
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}

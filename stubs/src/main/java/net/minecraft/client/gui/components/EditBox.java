// Stand-in for the host game's class net.minecraft.client.gui.components.EditBox: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A one-line text field. While focused it takes typed characters and the editing keys (SDL
 * scancodes: 42 Backspace, 76 Delete, 80 Left, 79 Right, 74 Home, 77 End, Ctrl+4 select all).
 * The responder hears every change of the value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // ---- value ----

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        change(next, next.length());
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength)
            change(value.substring(0, maxLength), Math.min(cursorPos, maxLength));
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToEnd(boolean select) {
        setCursorPosition(value.length());
        if (!select)
            highlightPos = cursorPos;
    }

    public void moveCursorToStart(boolean select) {
        setCursorPosition(0);
        if (!select)
            highlightPos = cursorPos;
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Puts text in place of the selection (or at the cursor), cut to the free room. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (text.length() > room)
            text = text.substring(0, Math.max(0, room));
        change(value.substring(0, start) + text + value.substring(end), start + text.length());
    }

    private void deleteChars(int direction) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int from = direction < 0 ? Math.max(0, cursorPos + direction) : cursorPos;
        int to = direction < 0 ? cursorPos : Math.min(value.length(), cursorPos + direction);
        if (from == to)
            return;
        change(value.substring(0, from) + value.substring(to), from);
    }

    private void change(String next, int cursor) {
        boolean changed = !next.equals(value);
        value = next;
        cursorPos = Math.max(0, Math.min(value.length(), cursor));
        highlightPos = cursorPos;
        if (changed && responder != null)
            responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    // ---- input ----

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput())
            return false;
        boolean shift = event.hasShiftDown();
        // Left and Right move one character even with Ctrl held, and there is no copy, cut or
        // paste, unlike the game's EditBox, where Ctrl moves by words and the clipboard keys work.
        switch (event.key()) {
            case 42 -> deleteChars(-1);
            case 76 -> deleteChars(1);
            case 80 -> {
                setCursorPosition(cursorPos - 1);
                if (!shift)
                    highlightPos = cursorPos;
            }
            case 79 -> {
                setCursorPosition(cursorPos + 1);
                if (!shift)
                    highlightPos = cursorPos;
            }
            case 74 -> moveCursorToStart(shift);
            case 77 -> moveCursorToEnd(shift);
            case 4 -> {
                if (!event.hasControlDown())
                    return false;
                moveCursorToEnd(false);
                setHighlightPos(0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput())
            return false;
        int cp = event.codepoint();
        // Only control characters and DEL are refused here, unlike the game's EditBox, which also
        // refuses the section sign.
        if (Character.isISOControl(cp) || cp == 0x7F)
            return false;
        insertText(Character.toString(cp));
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The column comes from a fixed glyph width and ignores any horizontal scroll, unlike the
        // game's EditBox, which measures the shown text with the font from its scroll offset.
        int col = (int) Math.floor((event.x() - textX()) / Font.CHAR_WIDTH);
        setCursorPosition(col);
        highlightPos = cursorPos;
    }

    // ---- drawing ----

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int textY() {
        return bordered ? getY() + (height - 8) / 2 : getY();
    }

    /**
     * Neither cursor nor selection is drawn here, and the text is always shown from its start and
     * cut to the free width, unlike the game's EditBox, which draws both and scrolls to keep the
     * cursor in view.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (bordered)
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(
                    isFocused() ? "widget/text_field_highlighted" : "widget/text_field"), getX(), getY(), width, height);
        int room = bordered ? width - 8 : width;
        if (value.isEmpty() && hint != null) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), room), textX(), textY(), 0xFF707070);
        } else if (!value.isEmpty()) {
            g.text(font, font.plainSubstrByWidth(value, room), textX(), textY(), editable ? 0xFFE0E0E0 : 0xFF707070);
        }
    }

    /** Host side, for printing a screen: the widget plus its value. */
    @Override
    public String toString() {
        return super.toString() + " value=\"" + value + "\"";
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal(value.isEmpty() && hint != null ? hint.getString() : value));
    }
}

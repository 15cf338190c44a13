/*
 * Rebuilds the chat path by hand. add() runs the mention, name style, GIF link, compact and time
 * hooks in order, then calls ChatComponent.addMessage, adds the GIF slot rows and marks the
 * message done. Each test takes a fresh ChatComponent from chat(), which turns chat time off and
 * compact on, so results do not depend on earlier tests. The tests check highlighting of the
 * player's name and configured words, a GIF link replaced by slot rows, repeats folded into one
 * counted line, and a timestamp only while the module is on.
 */
package de.welrovel.client.crime.feature;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NameStyler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

/**
 * What the chat hooks (ChatComponentMixin) hand on, called in the order the mixin calls it on the
 * host's chat (mixins are not applied here).
 */
class ChatHooksTest {

    /** addMessage as the mixin changes it: the message hook, the lines with their GIF rows, done. */
    private static void add(ChatComponent chat, Component message, GuiMessageSource source) {
        // Each hook receives the previous hook's result. compact gets the chat's messages and
        // lines before the new message is added, and time is the last transform before addMessage.
        message = ChatMentions.apply(message, source);
        message = NameStyler.chat(message);
        message = ChatGifs.hideLink(message);
        message = ChatLines.compact(message, chat.messages(), chat.lines());
        message = ChatLines.time(message);
        chat.addMessage(message, source);
        // Slot rows are added after addMessage, for the message now first in messages(), using the
        // chat's lines per page.
        ChatGifs.addSlots(chat.messages().getFirst(), chat.lines(), chat.linesPerPage());
        ChatGifs.messageDone();
    }

    private static ChatComponent chat() {
        // Entering a world gives mc.player, whose profile name the mention test highlights.
        Minecraft mc = TestGame.inWorld();
        Modules.chatTime.setEnabled(false);
        Modules.chatCompact.setEnabled(true);
        return new ChatComponent(mc);
    }

    /** The styles of the parts whose text is exactly {@code text}. */
    private static List<Style> styles(Component c, String text) {
        // Returning Optional.empty() lets visit continue to the end, so every part whose text
        // matches is collected, in order.
        List<Style> out = new ArrayList<>();
        c.visit((style, part) -> {
            if (part.equals(text)) out.add(style);
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    @Test
    void mentionAndKeywordAreHighlighted() {
        ChatComponent chat = chat();
        Minecraft mc = Minecraft.getInstance();
        String name = mc.player.getGameProfile().name();
        Modules.chatMentions.setEnabled(true);
        Modules.chatMentionsWords.set(List.of("pizza"));

        // from the start: the receive event and the chat's line, no exception
        TestGame.run("receive hello " + name);
        // The received text lands in the game's own chat in mc.gui.hud, not the local one, with
        // its text unchanged.
        assertEquals("hello " + name, mc.gui.hud.getChat().messages().getFirst().content().getString());

        add(chat, Component.literal("<Alex> hey " + name + ", pizza?"), GuiMessageSource.PLAYER);
        Component shown = chat.messages().getFirst().content();
        assertEquals("<Alex> hey " + name + ", pizza?", shown.getString());
        for (String word : List.of(name, "pizza")) {
            // Only a part whose text is exactly the word matches, so the highlight must put each
            // word into a part of its own.
            Style s = styles(shown, word).getFirst();
            assertTrue(s.isBold(), word + " is bold");
            assertNotNull(s.getColor(), word + " is coloured");
        }

        Component plain = Component.literal("<Alex> nothing here");
        // A message with nothing to highlight comes back as the same object.
        assertSame(plain, ChatMentions.apply(plain, GuiMessageSource.PLAYER));
    }

    @Test
    void gifLinkIsHiddenAndGetsItsRows() throws Exception {
        ChatComponent chat = chat();
        Modules.chatGifs.setEnabled(true);
        String url = "https://media.example/cat.gif";
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // A blank 40x20 image, encoded as GIF, is registered for the URL before the message
        // arrives, so ChatGifs already holds data for it.
        ChatGifs.injectForTest(url, gif.toByteArray());
        int rows = Modules.chatGifRows.getInt();

        add(chat, Component.literal("look " + url + " now"), GuiMessageSource.PLAYER);
        GuiMessage message = chat.messages().getFirst();
        // The link and one adjacent space are removed: "look " + url + " now" shows as "look now".
        assertEquals("look now", message.content().getString());
        // The count is one text line plus chatGifRows slot lines, with a slot at the front of
        // lines().
        assertEquals(rows + 1, chat.lines().size(), "the text line and the GIF rows");
        assertInstanceOf(ChatGifs.Slot.class, chat.lines().getFirst().content());
        assertTrue(ChatGifs.loaded(url));

        // the rebuild hook gives the rows again, and drawing the lines takes them
        chat.rebuild();
        // After rebuild, calling addSlots the way the rebuild hook does must again leave exactly
        // rows + 1 lines.
        ChatGifs.addSlots(message, chat.lines(), chat.linesPerPage());
        assertEquals(rows + 1, chat.lines().size());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        chat.extractRenderState(g, 0, true);
        // draw receives the lines, start index 0, lines per page, scale and width; the check then
        // looks for a drawn entry ending in " look now".
        ChatGifs.draw(g, chat.lines(), 0, chat.linesPerPage(), chat.scale(), chat.width(), 0, true);
        assertTrue(g.drawn.stream().anyMatch(line -> line.endsWith(" look now")));
    }

    @Test
    void compactCountsARepeat() {
        ChatComponent chat = chat();
        // Three identical server messages fold into one message and one line with " (x3)"
        // appended; a different text then starts a new message.
        for (int i = 0; i < 3; i++) add(chat, Component.literal("same again"), GuiMessageSource.SYSTEM_SERVER);
        assertEquals(1, chat.messages().size());
        assertEquals(1, chat.lines().size());
        assertEquals("same again (x3)", chat.messages().getFirst().content().getString());

        add(chat, Component.literal("something else"), GuiMessageSource.SYSTEM_SERVER);
        assertEquals("something else", chat.messages().getFirst().content().getString());
        assertEquals(2, chat.messages().size());
    }

    @Test
    void timeOnlyWhenModuleOn() {
        ChatComponent chat = chat();
        add(chat, Component.literal("no time"), GuiMessageSource.SYSTEM_SERVER);
        assertEquals("no time", chat.messages().getFirst().content().getString());

        Modules.chatTime.setEnabled(true);
        add(chat, Component.literal("with time"), GuiMessageSource.SYSTEM_SERVER);
        Modules.chatTime.setEnabled(false);
        Component shown = chat.messages().getFirst().content();
        // The prefix is two-digit hours and minutes in brackets plus a space. The styles check
        // shows that the message text itself keeps an empty style.
        assertTrue(shown.getString().matches("\\[\\d\\d:\\d\\d] with time"));
        assertEquals(List.of(Style.EMPTY), styles(shown, "with time"));
    }
}

// Stand-in for the host game's class net.minecraft.client.gui.Hud: only the members the mod calls, written from its callers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.contextualbar.LocatorBar;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/** The in-game overlay ({@code mc.gui.hud}): whether it is hidden and its tick counter. */
public class Hud {
    private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier HOTBAR_SPRITE = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION_SPRITE = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private final Minecraft minecraft;
    private boolean hidden;
    private int guiTicks;
    private final ChatComponent chat;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private final LocatorBar locatorBar = new LocatorBar();

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    /** The chat, drawn as the game's chat HUD layer. */
    public ChatComponent getChat() {
        return chat;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** The boss bars at the top. */
    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    /** The player list, drawn while the player-list key is held. */
    public PlayerTabOverlay getTabList() {
        return tabList;
    }

    /** The sidebar objective: its title, then each shown row's name with its score at the right edge. */
    void extractScoreboardSidebar(GuiGraphicsExtractor graphics, Objective objective) {
        // Draws no background and shows every unhidden row in list order, where the game fills a
        // dark box behind the sidebar and shows at most 15 rows sorted by score.
        Scoreboard board = minecraft.level.getScoreboard();
        NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        int right = graphics.guiWidth() - 3;
        int y = graphics.guiHeight() / 2;
        graphics.text(minecraft.font, objective.getDisplayName(), right - minecraft.font.width(objective.getDisplayName()), y - 10, -1, false);
        for (PlayerScoreEntry e : board.listPlayerScores(objective)) {
            if (e.isHidden()) continue;
            Component score = e.formatValue(format);
            graphics.text(minecraft.font, PlayerTeam.formatNameForTeam(board.getPlayersTeam(e.owner()), e.ownerName()),
                    right - 100, y, -1, false);
            graphics.text(minecraft.font, score, right - minecraft.font.width(score), y, -1, false);
            y += 9;
        }
    }

    /** Host side: hide or show the overlay (what F1 does). */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    /** The crosshair in the middle of the screen (a sprite; drawn as nothing here). */
    void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Always drawn, where the game skips the crosshair outside first-person view.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, CROSSHAIR_SPRITE,
                (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 15, 15);
    }

    /**
     * Host side: the game's hotbar layer: the hotbar's sprites (the row, the frame on the selected slot), its
     * items, then in the contextual bar's place above it the locator bar.
     */
    public void extractHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player == null) return;
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 22;
        // No offhand slot is drawn, where the game draws one beside the hotbar while the offhand
        // holds an item.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SPRITE, x, y, 182, 22);
        int selected = minecraft.player.getInventory().getSelectedSlot();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION_SPRITE, x - 1 + selected * 20, y - 1, 24, 23);
        for (int i = 0; i < 9; i++)
            graphics.item(minecraft.player.getInventory().getItem(i), x + 3 + i * 20, y + 3);
        locatorBar.extractRenderState(graphics, deltaTracker);
    }

    /** Host side: one client tick of the overlay. */
    public void tick() {
        guiTicks++;
    }

    /** The sprite of an effect's icon: "mob_effect/<effect path>" in the effect's namespace. */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return effect.unwrapKey()
                .map(key -> Identifier.fromNamespaceAndPath(key.identifier().getNamespace(),
                        "mob_effect/" + key.identifier().getPath()))
                .orElse(Identifier.withDefaultNamespace("mob_effect/missing"));
    }
}

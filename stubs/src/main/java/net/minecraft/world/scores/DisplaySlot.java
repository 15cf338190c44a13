// Stand-in for the host game's class net.minecraft.world.scores.DisplaySlot: only the members the mod calls, written from its callers.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME, TEAM_BLACK, TEAM_DARK_BLUE, TEAM_DARK_GREEN, TEAM_DARK_AQUA, TEAM_DARK_RED,
    TEAM_DARK_PURPLE, TEAM_GOLD, TEAM_GRAY, TEAM_DARK_GRAY, TEAM_BLUE, TEAM_GREEN, TEAM_AQUA, TEAM_RED,
    TEAM_LIGHT_PURPLE, TEAM_YELLOW, TEAM_WHITE
}

// Stand-in for the host game's class net.minecraft.world.scores.PlayerTeam: only the members the mod calls, written from its callers.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final String name;
    private TeamColor color;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Optional<TeamColor> getColor() {
        return Optional.ofNullable(color);
    }

    public void setColor(TeamColor color) {
        this.color = color;
    }

    public Component getPlayerPrefix() {
        return prefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    public Set<String> getPlayers() {
        return players;
    }

    /** The team's prefix, the name in the team colour, then the suffix. */
    public MutableComponent getFormattedName(Component name) {
        MutableComponent out = Component.empty().append(prefix).append(name).append(suffix);
        if (color != null)
            out.withStyle(color.formatting());
        return out;
    }

    /** The name as the team shows it, or a plain copy without a team. */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }
}

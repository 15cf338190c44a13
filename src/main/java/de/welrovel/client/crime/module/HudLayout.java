package de.welrovel.client.crime.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

/**
 * Collision-aware HUD placement. Every element starts at its default spot; where it would overlap the
 * vanilla HUD or another element it is moved by {@link HudModule#shiftX}/{@link HudModule#shiftY} -
 * first along its vertical anchor, then sideways, and back home if no free spot fits on screen.
 */
public final class HudLayout
{

    /** What an element must clear of a neighbour, per side. */
    private static final int GAP = 2;

    /** Number of vanilla boss bars currently shown. */
    public static int bossBars;

    /** Cached sidebar box, or null when there is no sidebar. */
    private static int[] sidebar;

    /** The (gui ticks, screen size) key the cached sidebar was measured for. */
    private static long sidebarKey = Long.MIN_VALUE;

    private HudLayout()
    {
    }

    /**
     * Resolve every element's placement for this frame; element renderers then apply
     * {@code screenX()} + their shift and need no collision logic.
     */
    public static void apply(Minecraft mc, int sw, int sh)
    {
        // Each placed element is appended here, so later elements steer around earlier ones.
        List<int[]> fixed = new ArrayList<>();
        obstacles(mc, sw, sh, fixed);

        List<HudModule> hud = Modules.hud();
        for (HudModule m : hud)
        {
            // Every frame starts from zero shift, so nothing carries over between frames.
            m.shiftX = 0;
            m.shiftY = 0;
            // A placed element holds still; the others flow around it.
            if (m.placed() && visible(m))
            {
                // Placed elements join as obstacles before any floating one moves.
                fixed.add(new int[] {m.screenX(sw), m.screenY(sh), m.scaledWidth(), m.scaledHeight()});
            }
        }
        // Bottom band first, then the middle, then the top.
        for (int band : new int[] {2, 1, 0})
        {
            for (HudModule m : hud)
            {
                if (!m.placed() && visible(m) && band(m) == band)
                {
                    place(m, fixed, sw, sh);
                }
            }
        }
    }

    private static boolean visible(HudModule m)
    {
        return m.enabled() && m.scaledWidth() > 0 && m.scaledHeight() > 0;
    }

    /**
     * Which band a module's vertical anchor sits in: 0 top, 1 middle, 2 bottom.
     */
    private static int band(HudModule m)
    {
        return m.anchorY >= 1.0f ? 2 : m.anchorY <= 0.0f ? 0 : 1;
    }

    private static void place(HudModule m, List<int[]> fixed, int sw, int sh)
    {
        int w = m.scaledWidth();
        int h = m.scaledHeight();
        int bx = m.screenX(sw);
        int by = m.screenY(sh);

        int x = bx;
        int y = by;
        // Cascade along the anchor's own axis: a top element sinks below the obstacle, a bottom
        // element lifts above it.
        int dirY = m.anchorY <= 0.0f ? 1 : m.anchorY >= 1.0f ? -1 : 0;
        int dirX = m.anchorX >= 1.0f ? -1 : m.anchorX <= 0.0f ? 1 : 0; // away from the wall we anchor to
        boolean sideways = false;

        // At most 16 moves. If it still overlaps after that, the last position tried stands.
        for (int i = 0; i < 16; i++)
        {
            int[] hit = hit(fixed, x, y, w, h);
            if (hit == null)
            {
                break;
            }
            if (!sideways)
            {
                if (dirY == 0)
                {
                    // A middle element moves away from the obstacle's centre: if the obstacle is
                    // lower, it goes up.
                    dirY = hit[1] + hit[3] / 2 > y + h / 2 ? -1 : 1;
                }
                // For example, an obstacle at y 100 with height 20 puts a sinking element at 122.
                int ny = dirY > 0 ? hit[1] + hit[3] + GAP : hit[1] - GAP - h;
                if (ny >= 0 && ny + h <= sh)
                {
                    y = ny;
                }
                else if (dirX != 0)
                {
                    sideways = true;
                    // The next pass rechecks the hit at the base height before sliding.
                    y = by; // slide sideways from the original height
                }
                else
                {
                    x = bx;
                    y = by;
                    break;
                }
            }
            else
            {
                // Slide past the obstacle; an element that would leave the screen goes home.
                int nx = dirX < 0 ? hit[0] - GAP - w : hit[0] + hit[2] + GAP;
                if (nx < 0 || nx + w > sw)
                {
                    x = bx;
                    y = by;
                    break;
                }
                x = nx;
            }
        }

        m.shiftX = x - bx;
        m.shiftY = y - by;
        // Recorded even when sent home, so later elements avoid this spot.
        fixed.add(new int[] {x, y, w, h});
    }

    private static int[] hit(List<int[]> fixed, int x, int y, int w, int h)
    {
        for (int[] r : fixed)
        {
            // Strict comparisons mean rectangles that only touch do not collide.
            if (x < r[0] + r[2] && r[0] < x + w && y < r[1] + r[3] && r[1] < y + h)
            {
                return r;
            }
        }
        return null;
    }

    /** The vanilla strips a floating element may not cover. */
    private static void obstacles(Minecraft mc, int sw, int sh, List<int[]> out)
    {
        // Without a world only placed elements count as obstacles.
        if (mc.player == null || mc.level == null)
        {
            return;
        }
        // The hotbar, the armor hotbar and the experience bar.
        out.add(new int[] {sw / 2 - 91, sh - 39, 182, 39});

        // The effect icons at the top right: beneficial ones in the first row, the rest below.
        int good = 0;
        int bad = 0;
        for (MobEffectInstance e : mc.player.getActiveEffects())
        {
            if (e.showIcon())
            {
                if (e.getEffect().value().isBeneficial())
                {
                    good++;
                }
                else
                {
                    bad++;
                }
            }
        }
        if (good > 0)
        {
            // 25 px per icon, 24 px tall. Beneficial effects sit in the row at y 1, the rest in
            // the row at y 27.
            out.add(new int[] {sw - 25 * good, 1, 25 * good, 24});
        }
        if (bad > 0)
        {
            out.add(new int[] {sw - 25 * bad, 27, 25 * bad, 24});
        }

        // Gui ticks in the high 32 bits, width in bits 16 to 31, height in the low 16. The sidebar
        // is measured at most once per tick or resize.
        long key = ((long) mc.gui.hud.getGuiTicks() << 32) | ((long) sw << 16) | (long) sh;
        if (key != sidebarKey)
        {
            sidebarKey = key;
            sidebar = sidebar(mc, sw, sh);
        }
        if (sidebar != null)
        {
            out.add(sidebar);
        }

        if (bossBars > 0)
        {
            // The stack creeps down (capped at a third of the screen); reserve where its last bar sits.
            int bottom = 12;
            // Bars start at 12 and step 19 px, stopping once they reach a third of the screen.
            // With 2 bars and sh 480 the reserved height is 50 - 19 + 5 = 36.
            for (int i = 0; i < bossBars; i++)
            {
                bottom += 19;
                if (bottom >= sh / 3)
                {
                    break;
                }
            }
            out.add(new int[] {sw / 2 - 91, 0, 182, bottom - 19 + 5});
        }
    }

    /**
     * The sidebar scoreboard's bounding box, measured the way the vanilla sidebar lays it out;
     * null when no sidebar objective is shown.
     */
    private static int[] sidebar(Minecraft mc, int sw, int sh)
    {
        Scoreboard board = mc.level.getScoreboard();
        Objective objective = null;
        PlayerTeam team = board.getPlayersTeam(mc.player.getScoreboardName());
        if (team != null)
        {
            Optional<TeamColor> color = team.getColor();
            if (color.isPresent())
            {
                // A team colour's sidebar slot takes precedence over the general sidebar.
                objective = board.getDisplayObjective(color.get().displaySlot());
            }
        }
        if (objective == null)
        {
            objective = board.getDisplayObjective(DisplaySlot.SIDEBAR);
        }
        if (objective == null)
        {
            return null;
        }

        // With hidden scoreboard numbers enabled the scores take no width.
        NumberFormat format = Modules.scoreboardNumbers != null && Modules.scoreboardNumbers.enabled()
                ? BlankFormat.INSTANCE : objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
        int width = mc.font.width(objective.getDisplayName());
        int spacer = mc.font.width(": ");
        // The vanilla cap: rows beyond it are never drawn, so their scores must not stretch the box.
        int n = 0;
        for (PlayerScoreEntry e : board.listPlayerScores(objective))
        {
            if (e.isHidden())
            {
                continue;
            }
            // Widest row: the name, plus the spacer and the score when one is shown.
            int score = mc.font.width(e.formatValue(format));
            int name = mc.font.width(PlayerTeam.formatNameForTeam(board.getPlayersTeam(e.owner()), e.ownerName()));
            // A blank score has width 0, so no spacer is added.
            width = Math.max(width, name + (score > 0 ? spacer + score : 0));
            if (++n == 15)
            {
                break;
            }
        }
        // With 15 rows, bottom is sh / 2 + 45 and the box spans 145 px. Its width is the widest
        // row plus 4.
        int bottom = sh / 2 + n * 9 / 3;
        int left = sw - width - 3 - 2;
        // Vertically centered on the right edge, like the vanilla sidebar.
        return new int[] {left, bottom - n * 9 - 10, sw - 1 - left, n * 9 + 10};
    }
}

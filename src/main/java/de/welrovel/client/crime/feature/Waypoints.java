package de.welrovel.client.crime.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.compat.xaero.XaeroCompat;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Waypoints per world and dimension: set with key N, the waypoint command or
 * the waypoint screen; shown as markers on screen, on the locator bar and on
 * the compass strip. Saved in one JSON file in the config folder.
 */
public final class Waypoints {

    /** One waypoint; color is ARGB with a full alpha byte. */
    public record Waypoint(String name, int x, int y, int z, int color, boolean death) {
        public Vec3 center() {
            return new Vec3(x + 0.5, y + 0.5, z + 0.5);
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "crimeclient-waypoints.json";

    /** Colours handed out in turn to new waypoints. */
    private static final int[] COLORS = {0xFF3DDC84, 0xFF4FA3FF, 0xFFFFC83D, 0xFFB36BFF,
            0xFFFF8A3D, 0xFF3DE0E0, 0xFFFF5FA8};
    private static final int DEATH_COLOR = 0xFFFF3B3B;
    /** Key N: an existing waypoint this close (in blocks) to the target is removed instead. */
    private static final double TOGGLE_RADIUS = 3.0;
    /** Marker half-size for Klein, Mittel, Groß. */
    private static final int[] SIZES = {3, 4, 6};

    /** Grows on every change, so XaeroCompat notices local edits. */
    public static int revision;

    /** scope -> waypoints, in the order they were set. */
    private static final Map<String, List<Waypoint>> ALL = new LinkedHashMap<>();
    /** The level ALL was read for; a new world (a join) reads the file again. */
    private static Object loadedLevel = new Object();
    private static boolean wasDead;

    private Waypoints() {
    }

    /** World (server address or singleplayer world folder) plus dimension. */
    public static String scope(Minecraft mc) {
        if (mc.level == null) {
            return "";
        }
        ServerData server = mc.getCurrentServer();
        String world = server != null ? server.ip : "singleplayer/"
                + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize().getFileName();
        return world + "|" + mc.level.dimension().identifier();
    }

    /** The waypoints of the current world and dimension. */
    public static List<Waypoint> here(Minecraft mc) {
        if (mc.level == null) {
            return List.of();
        }
        return List.copyOf(list(mc));
    }

    /** Sets a waypoint; a null or empty name gets a numbered default name. */
    public static Waypoint create(Minecraft mc, BlockPos pos, String name) {
        List<Waypoint> list = list(mc);
        if (name == null || name.isBlank()) {
            name = defaultName(list);
        }
        long plain = list.stream().filter(w -> !w.death()).count();
        Waypoint w = new Waypoint(name, pos.getX(), pos.getY(), pos.getZ(),
                COLORS[(int) (plain % COLORS.length)], false);
        list.add(w);
        changed();
        Notify.show(Lang.tr("Wegpunkt gesetzt"), w.name() + "  " + w.x() + " " + w.y() + " " + w.z(),
                Items.COMPASS, w.color());
        return w;
    }

    /** Removes every waypoint of this name here; returns how many went. */
    public static int remove(Minecraft mc, String name) {
        List<Waypoint> list = list(mc);
        int before = list.size();
        list.removeIf(w -> w.name().equals(name));
        int n = before - list.size();
        if (n > 0) {
            changed();
            Notify.show(Lang.tr("Wegpunkt entfernt"), name, Items.BARRIER, 0xFFFF8A3D);
        }
        return n;
    }

    /** Adds without a card (Xaero sync). */
    public static void addSilently(Minecraft mc, String name, int x, int y, int z, int argb) {
        list(mc).add(new Waypoint(name, x, y, z, argb, false));
        changed();
    }

    /** Removes the waypoint with exactly this name and position, without a card (Xaero sync). */
    public static void removeExact(Minecraft mc, String name, int x, int y, int z) {
        if (list(mc).removeIf(w -> w.name().equals(name)
                && w.x() == x && w.y() == y && w.z() == z)) {
            changed();
        }
    }

    /** "Alle löschen": clears this world and dimension and says how many went. */
    public static void clearHereWithCard(Minecraft mc) {
        int n = 0;
        if (mc.level != null) {
            List<Waypoint> list = list(mc);
            n = list.size();
            list.clear();
            changed();
        }
        Notify.show(Lang.tr("Wegpunkte gelöscht"), Lang.tr("%s entfernt", n), Items.BARRIER, 0xFFFF8A3D);
    }

    /** Key N: removes the waypoint at the target, or sets one there. */
    public static void toggle(Minecraft mc) {
        if (!Modules.waypoints.enabled() || mc.player == null || mc.level == null) {
            return;
        }
        // The block looked at (above it), else the block the player stands in.
        BlockPos target = mc.player.blockPosition();
        if (mc.hitResult instanceof BlockHitResult block && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            target = block.getBlockPos().above();
        }
        Waypoint nearest = null;
        double best = TOGGLE_RADIUS * TOGGLE_RADIUS;
        for (Waypoint w : list(mc)) {
            double d = target.distSqr(new BlockPos(w.x(), w.y(), w.z()));
            if (d <= best) {
                best = d;
                nearest = w;
            }
        }
        if (nearest == null) {
            create(mc, target, null);
            return;
        }
        list(mc).remove(nearest);
        changed();
        Notify.show(Lang.tr("Wegpunkt entfernt"), nearest.name(), Items.BARRIER, 0xFFFF8A3D);
    }

    /** Sets the death point once when the player dies. */
    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            wasDead = false;
            return;
        }
        boolean dead = mc.player.isDeadOrDying();
        if (dead && !wasDead && Modules.waypoints.enabled() && Modules.deathPoint.get()) {
            BlockPos p = mc.player.blockPosition();
            List<Waypoint> list = list(mc);
            // Only the last death point is kept.
            list.removeIf(Waypoint::death);
            list.add(new Waypoint(Lang.tr("Todespunkt"), p.getX(), p.getY(), p.getZ(), DEATH_COLOR, true));
            changed();
            Notify.show(Lang.tr("Todespunkt gespeichert"), p.getX() + " " + p.getY() + " " + p.getZ(),
                    Items.RECOVERY_COMPASS, DEATH_COLOR);
        }
        wasDead = dead;
    }

    /** On-screen markers; waypoints out of sight go to the screen edge unless the locator bar alone shows them. */
    public static void draw(GuiGraphicsExtractor g, Minecraft mc) {
        if (!Modules.waypoints.enabled() || !Modules.waypointMarkers.get() || mc.player == null || mc.level == null) {
            return;
        }
        // Xaero draws the shared waypoints itself.
        if (Modules.xaeroHideMarkers.get() && XaeroCompat.sharing()) {
            return;
        }
        Camera cam = mc.gameRenderer.mainCamera();
        Vec3 eye = cam.position();
        Vec3 forward = Vec3.directionFromRotation(cam.xRot(), cam.yRot());
        Vec3 right = Vec3.directionFromRotation(0, cam.yRot() + 90);
        Vec3 up = right.cross(forward);
        int w = g.guiWidth();
        int h = g.guiHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        // Pixels per unit at distance 1, from the vertical field of view.
        double f = cy / Math.tan(Math.toRadians(cam.getFov()) / 2);
        int s = SIZES[Mth.clamp(Modules.waypointSize.index(), 0, SIZES.length - 1)];
        boolean edge = Modules.waypointDisplay.index() != 1;
        Font font = mc.font;
        for (Waypoint wp : list(mc)) {
            Vec3 d = wp.center().subtract(eye);
            double dist = d.length();
            if (dist > Modules.waypointRange.get()) {
                continue;
            }
            double rx = d.dot(right);
            double ry = d.dot(up);
            double rz = d.dot(forward);
            String meters = Math.round(dist) + " m";
            if (rz > 0.05) {
                float x = (float) (cx + rx / rz * f);
                float y = (float) (cy - ry / rz * f);
                if (x >= 0 && x <= w && y >= 0 && y <= h) {
                    int px = Math.round(x);
                    int py = Math.round(y);
                    marker(g, px, py, s, wp.color());
                    boolean looked = Math.abs(x - cx) <= 20 && Math.abs(y - cy) <= 20;
                    String label = Modules.waypointLookOnly.get() && !looked ? meters : wp.name() + "  " + meters;
                    g.text(font, label, px - font.width(label) / 2, py + s + 3, 0xFFFFFFFF, true);
                    continue;
                }
            }
            if (!edge) {
                continue;
            }
            // Out of sight: pinned to the screen edge in its direction.
            double ex = rx;
            double ey = -ry;
            if (Math.abs(ex) < 1e-6 && Math.abs(ey) < 1e-6) {
                ey = 1;
            }
            double t = Math.min((cx - s - 2) / Math.max(Math.abs(ex), 1e-6), (cy - s - 2) / Math.max(Math.abs(ey), 1e-6));
            int px = Math.round((float) (cx + ex * t));
            int py = Math.round((float) (cy + ey * t));
            marker(g, px, py, s, wp.color());
        }
    }

    /** Waypoints on the locator bar, by bearing; those behind sit at the bar's ends. */
    public static void drawLocatorBar(GuiGraphicsExtractor g, Minecraft mc, int top) {
        if (!Modules.waypoints.enabled() || Modules.waypointDisplay.index() == 0 || mc.player == null
                || mc.level == null) {
            return;
        }
        Camera cam = mc.gameRenderer.mainCamera();
        int mid = g.guiWidth() / 2;
        // The bar is 182 px wide like the hotbar; ±90° fill it.
        int half = 88;
        for (Waypoint wp : list(mc)) {
            if (wp.center().distanceTo(cam.position()) > Modules.waypointRange.get()) {
                continue;
            }
            double dx = wp.x() + 0.5d - mc.player.getX();
            double dz = wp.z() + 0.5d - mc.player.getZ();
            // Same convention as yaw: due south gives 0.
            float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float off = Mth.clamp(Mth.wrapDegrees(bearing - cam.yRot()), -90f, 90f);
            int x = mid + Math.round(off / 90f * half);
            g.fill(x - 2, top - 1, x + 3, top + 6, 0xA0000000);
            g.fill(x - 1, top, x + 2, top + 5, wp.color());
        }
    }

    private static void marker(GuiGraphicsExtractor g, int x, int y, int s, int color) {
        g.fill(x - s - 1, y - s - 1, x + s + 1, y + s + 1, 0xA0000000);
        g.fill(x - s, y - s, x + s, y + s, color);
    }

    private static String defaultName(List<Waypoint> list) {
        String base = Lang.tr("Wegpunkt");
        for (int n = 1; ; n++) {
            String name = base + " " + n;
            if (list.stream().noneMatch(w -> w.name().equals(name))) {
                return name;
            }
        }
    }

    /** The live list of this world and dimension, created on demand. */
    private static List<Waypoint> list(Minecraft mc) {
        if (mc.level != loadedLevel) {
            loadedLevel = mc.level;
            load();
        }
        return ALL.computeIfAbsent(scope(mc), k -> new ArrayList<>());
    }

    private static void changed() {
        revision++;
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    private static void load() {
        Path file = file();
        ALL.clear();
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                List<Waypoint> list = new ArrayList<>();
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    list.add(new Waypoint(o.get("name").getAsString(), o.get("x").getAsInt(), o.get("y").getAsInt(),
                            o.get("z").getAsInt(), o.get("color").getAsInt(),
                            o.has("death") && o.get("death").getAsBoolean()));
                }
                ALL.put(e.getKey(), list);
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not read {}", file, e);
        }
    }

    private static void save() {
        Path file = file();
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<Waypoint>> e : ALL.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            JsonArray arr = new JsonArray();
            for (Waypoint w : e.getValue()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", w.name());
                o.addProperty("x", w.x());
                o.addProperty("y", w.y());
                o.addProperty("z", w.z());
                o.addProperty("color", w.color());
                o.addProperty("death", w.death());
                arr.add(o);
            }
            root.add(e.getKey(), arr);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not write {}", file, e);
        }
    }
}

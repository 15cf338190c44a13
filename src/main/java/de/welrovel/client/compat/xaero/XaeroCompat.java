/*
 * Keeps this client's waypoints and Xaero's Minimap waypoints in step in both directions, reaching
 * Xaero's side only through reflection. Each tick call decides whether a sync is due, either
 * because local waypoints or the scope changed or because a 40-call cooldown ran out. The first
 * sync resolves Xaero's classes and methods once into static fields. sync then compares both sides
 * by a name-and-position key and uses SYNCED, the keys recorded after the previous sync for each
 * scope, to tell a deletion from a new waypoint. Any throwable during a sync sets broken, which
 * stops all later syncing and makes sharing() report false.
 */
package de.welrovel.client.compat.xaero;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.feature.Waypoints;
import de.welrovel.client.crime.module.Modules;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Two-way waypoint sync with Xaero's Minimap. Everything is reflective:
 * without Xaero's there, nothing runs.
 */
public final class XaeroCompat {
    /**
     * Fixed when the class loads: true if any of these four mod ids is present.
     */
    private static final boolean MINIMAP = loaded("xaerominimap") || loaded("xaerominimapfair")
            || loaded("xaerobetterpvp") || loaded("xaerobetterpvpfair");
    private static final boolean WORLD_MAP = loaded("xaeroworldmap");

    /** scope -> position keys of our waypoints after the last sync. */
    private static final Map<String, Set<String>> SYNCED = new HashMap<>();
    /**
     * Only ever set to true, after a failed sync, and nothing here resets it.
     */
    private static boolean broken;
    private static int lastRevision = -1;
    private static String lastScope = "";
    /**
     * Starts at 0, so the first pre-decrement gives -1 and the first eligible call syncs at once.
     */
    private static int cooldown;
    /**
     * Assigned only after every lookup in find succeeded, so a non-null value means all the Method
     * fields below are usable.
     */
    private static Object module;
    private static Method getSession;
    private static Method getWorldManager;
    private static Method getCurrentWorld;
    private static Method getCurrentSet;
    private static Method getWaypoints;
    private static Method addWaypoint;
    private static Method removeWaypoint;
    private static Method getIO;
    private static Method saveWorld;
    private static Method wpX;
    private static Method wpY;
    private static Method wpZ;
    private static Method wpName;
    private static Method wpColor;
    private static Method wpPurpose;
    private static Method wpTemporary;
    private static Method colorHex;
    private static Constructor<?> newWaypoint;
    /**
     * WaypointColor enum constants, searched by nearestColor.
     */
    private static Object[] colors;

    private XaeroCompat() {}

    private static boolean loaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static boolean minimap() {
        return MINIMAP;
    }

    public static boolean worldMap() {
        return WORLD_MAP;
    }

    /**
     * Same gate as tick, without the world and player checks.
     */
    public static boolean sharing() {
        return MINIMAP && !broken && Modules.xaero.enabled() && Modules.xaeroSync.get();
    }

    /**
     * The key leaves out colour, so a colour-only difference counts as the same waypoint and is
     * never synced; for example "Base@10,64,-3".
     */
    private record Point(String name, int x, int y, int z, int color) {
        String key() { return name + "@" + x + "," + y + "," + z; }
    }

    public static void tick(Minecraft mc) {
        if (MINIMAP && !broken && mc.level != null && mc.player != null && Modules.xaero.enabled()
                && Modules.xaeroSync.get()) {
            String scope = Waypoints.scope(mc);
            // True when the local revision moved or the player is now in another scope.
            boolean changed = Waypoints.revision != lastRevision || !scope.equals(lastScope);
            // without local changes, only look at Xaero's side every 40 ticks
            if (!changed && --cooldown > 0) {
                return;
            }
            // Example with no local changes: after a sync the next 39 calls decrement to 39
            // through 1 and return, and the 40th reaches 0 and syncs.
            cooldown = 40;
            try {
                sync(mc, scope);
            } catch (Throwable e) {
                broken = true;
                WelroVelClient.LOGGER.warn("Xaero waypoint sync turned off", e);
            }
        }
    }

    private static void sync(Minecraft mc, String scope) throws ReflectiveOperationException {
        if (!find()) {
            return;
        }
        Object session = getSession.invoke(module);
        Object world = session == null ? null : getCurrentWorld.invoke(getWorldManager.invoke(session));
        Object set = world == null ? null : getCurrentSet.invoke(world);
        // Before a world or set exists nothing is recorded and lastRevision stays, so a pending
        // local change triggers another attempt on every call.
        if (set == null) {
            return;
        }
        Map<String, Object> theirObjects = new HashMap<>();
        Map<String, Point> theirs = new HashMap<>();
        for (Object wp : (Iterable<?>) getWaypoints.invoke(set)) {
            // Temporary waypoints and any whose purpose is not NORMAL are never copied or removed.
            if (!(Boolean) wpTemporary.invoke(wp) && "NORMAL".equals(((Enum<?>) wpPurpose.invoke(wp)).name())) {
                Point p = new Point((String) wpName.invoke(wp), (Integer) wpX.invoke(wp), (Integer) wpY.invoke(wp),
                        (Integer) wpZ.invoke(wp),
                        0xff000000 | (Integer) colorHex.invoke(wpColor.invoke(wp)));
                // Two Xaero waypoints with the same key collapse into one entry, and the later one
                // wins.
                theirs.put(p.key(), p);
                theirObjects.put(p.key(), wp);
            }
        }
        Map<String, Point> ours = new HashMap<>();
        for (Waypoints.Waypoint w : Waypoints.here(mc)) {
            // Death waypoints stay out of both the comparison and the recorded keys.
            if (!w.death()) {
                Point p = new Point(w.name(), w.x(), w.y(), w.z(), w.color());
                ours.put(p.key(), p);
            }
        }
        // a key synced before but now missing on one side was deleted there,
        // so it is removed on the other side; any other missing key is copied
        Set<String> before = SYNCED.get(scope);
        boolean xaeroChanged = false;
        List<Object> toRemove = new ArrayList<>();
        for (Point p : theirs.values()) {
            if (ours.containsKey(p.key())) {
                continue;
            }
            // Example: "Base@10,64,-3" was synced last time and is still in Xaero's set but gone
            // from ours, so it is removed from Xaero's set. On the first sync of a scope before is
            // null, so both sides are only merged.
            if (before != null && before.contains(p.key())) {
                toRemove.add(theirObjects.get(p.key()));
                continue;
            }
            Waypoints.addSilently(mc, p.name(), p.x(), p.y(), p.z(), p.color());
        }
        for (Object wp : toRemove) {
            removeWaypoint.invoke(set, wp);
            xaeroChanged = true;
        }
        for (Point p : ours.values()) {
            if (theirs.containsKey(p.key())) {
                continue;
            }
            if (before != null && before.contains(p.key())) {
                Waypoints.removeExact(mc, p.name(), p.x(), p.y(), p.z());
                continue;
            }
            // Example: "base" gives "B", and an empty name gives "W".
            String initials = p.name().isEmpty() ? "W" : p.name().substring(0, 1).toUpperCase();
            addWaypoint.invoke(set,
                    newWaypoint.newInstance(p.x(), p.y(), p.z(), p.name(), initials, nearestColor(p.color())));
            xaeroChanged = true;
        }
        // Xaero's world is saved only when its set was actually modified.
        if (xaeroChanged) {
            saveWorld.invoke(getIO.invoke(session), world);
        }
        // Rebuilt after the copies and removals, so waypoints just pulled in from Xaero count as
        // synced. The colour is 0 because the key ignores it.
        Set<String> now = new HashSet<>();
        for (Waypoints.Waypoint w : Waypoints.here(mc)) {
            if (!w.death()) {
                now.add(new Point(w.name(), w.x(), w.y(), w.z(), 0).key());
            }
        }
        SYNCED.put(scope, now);
        // Recording the revision after our own adds and removals keeps them from forcing another
        // sync on the next call.
        lastRevision = Waypoints.revision;
        lastScope = scope;
    }

    /** Xaero's waypoint colour closest to the given one in RGB space. */
    private static Object nearestColor(int argb) throws ReflectiveOperationException {
        Object best = colors[0];
        int bestDist = Integer.MAX_VALUE;
        for (Object c : colors) {
            int hex = (Integer) colorHex.invoke(c);
            int dr = (hex >> 16 & 0xff) - (argb >> 16 & 0xff);
            int dg = (hex >> 8 & 0xff) - (argb >> 8 & 0xff);
            int db = (hex & 0xff) - (argb & 0xff);
            // Squared RGB distance. Example: 0xFFFF0000 against 0xFF5555 gives 0+85²+85² = 14450.
            // The strict < lets the earlier constant win a tie.
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    /** looks up Xaero's classes and methods once. */
    private static boolean find() throws ReflectiveOperationException {
        // After one successful lookup every later call returns at once.
        if (module != null) {
            return true;
        }
        Class<?> modules = Class.forName("xaero.hud.minimap.BuiltInHudModules");
        Object minimapModule = modules.getField("MINIMAP").get(null);
        Class<?> hudModule = Class.forName("xaero.hud.module.HudModule");
        Class<?> session = Class.forName("xaero.hud.minimap.module.MinimapSession");
        Class<?> manager = Class.forName("xaero.hud.minimap.world.MinimapWorldManager");
        Class<?> world = Class.forName("xaero.hud.minimap.world.MinimapWorld");
        Class<?> set = Class.forName("xaero.hud.minimap.waypoint.set.WaypointSet");
        Class<?> waypoint = Class.forName("xaero.common.minimap.waypoints.Waypoint");
        Class<?> color = Class.forName("xaero.hud.minimap.waypoint.WaypointColor");
        Class<?> io = Class.forName("xaero.hud.minimap.world.io.MinimapWorldManagerIO");
        getSession = hudModule.getMethod("getCurrentSession");
        getWorldManager = session.getMethod("getWorldManager");
        getIO = session.getMethod("getWorldManagerIO");
        getCurrentWorld = manager.getMethod("getCurrentWorld");
        getCurrentSet = world.getMethod("getCurrentWaypointSet");
        getWaypoints = set.getMethod("getWaypoints");
        addWaypoint = set.getMethod("add", waypoint);
        removeWaypoint = set.getMethod("remove", waypoint);
        saveWorld = io.getMethod("saveWorld", world);
        wpX = waypoint.getMethod("getX");
        wpY = waypoint.getMethod("getY");
        wpZ = waypoint.getMethod("getZ");
        wpName = waypoint.getMethod("getName");
        wpColor = waypoint.getMethod("getWaypointColor");
        wpPurpose = waypoint.getMethod("getPurpose");
        wpTemporary = waypoint.getMethod("isTemporary");
        colorHex = color.getMethod("getHex");
        colors = color.getEnumConstants();
        newWaypoint = waypoint.getConstructor(int.class, int.class, int.class, String.class, String.class, color);
        module = minimapModule;
        WelroVelClient.LOGGER.info("Xaero's Minimap found, waypoints are shared");
        return true;
    }
}

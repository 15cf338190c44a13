/*
 * Holds one animation parsed from a .bbmodel animation object and answers per-bone, per-channel
 * samples. parse builds the keyframe tracks once. Callers then map elapsed seconds to animation
 * time with localTime and pass that time to sample, which finds the surrounding keyframes and
 * blends them by step, Catmull-Rom or linear interpolation. Bones with a positive cc_period also
 * wrap sample's time by that period, on top of localTime's own wrapping.
 */
package de.welrovel.client.bb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One named animation from a .bbmodel: keyframes grouped per bone and channel, sorted by time. */
public final class BBAnimation {
    /**
     * Only LOOP wraps in localTime; ONCE and HOLD both clamp to length there.
     */
    public enum Loop { LOOP, ONCE, HOLD }
    public enum Channel { ROTATION, POSITION, SCALE }

    /**
     * x, y and z come only from the keyframe's first data point; interp holds the raw
     * interpolation string that sample compares.
     */
    private record Key(float time, float x, float y, float z, String interp) {
    }

    public final String name;
    public final float length;
    public final Loop loop;

    /** bone name → [rotation, position, scale] key lists, sorted by time. */
    private final Map<String, List<Key>[]> tracks = new HashMap<>();

    /**
     * Maps a bone name to its cc_period, stored only when that period is above 0; sample takes the
     * time modulo this value.
     */
    private final Map<String, Float> periods = new HashMap<>();

    private BBAnimation(String name, float length, Loop loop) {
        this.name = name;
        this.length = length;
        this.loop = loop;
    }

    static BBAnimation parse(JsonObject json) {
        // A missing or unrecognized loop value falls back to ONCE, and a missing length defaults
        // to 1.
        Loop loop = switch (json.has("loop") ? json.get("loop").getAsString() : "once") {
            case "loop" -> Loop.LOOP;
            case "hold" -> Loop.HOLD;
            default -> Loop.ONCE;
        };
        BBAnimation anim = new BBAnimation(json.get("name").getAsString(),
                json.has("length") ? json.get("length").getAsFloat() : 1f, loop);
        if (!json.has("animators")) {
            return anim;
        }
        for (var entry : json.getAsJsonObject("animators").entrySet()) {
            JsonObject animator = entry.getValue().getAsJsonObject();
            if (!animator.has("name") || !animator.has("keyframes")) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Key>[] channels = new List[3];
            for (JsonElement k : animator.getAsJsonArray("keyframes")) {
                JsonObject key = k.getAsJsonObject();
                int ch = switch (key.get("channel").getAsString()) {
                    case "rotation" -> 0;
                    case "position" -> 1;
                    case "scale" -> 2;
                    default -> -1;
                };
                if (ch < 0) {
                    continue;
                }
                // Only the first data point of each keyframe is read.
                JsonObject p = key.getAsJsonArray("data_points").get(0).getAsJsonObject();
                if (channels[ch] == null) {
                    channels[ch] = new ArrayList<>();
                }
                channels[ch].add(new Key(key.get("time").getAsFloat(),
                        num(p, "x"), num(p, "y"), num(p, "z"),
                        key.has("interpolation") ? key.get("interpolation").getAsString() : "linear"));
            }
            for (List<Key> list : channels) {
                if (list != null) {
                    // Sorting lets sample scan segments from left to right; keys with equal times
                    // keep file order, since List.sort is stable.
                    list.sort(Comparator.comparingDouble(Key::time));
                }
            }
            // A later animator with the same bone name replaces the earlier track.
            anim.tracks.put(animator.get("name").getAsString(), channels);
            if (animator.has("cc_period") && animator.get("cc_period").getAsFloat() > 0f) {
                anim.periods.put(animator.get("name").getAsString(), animator.get("cc_period").getAsFloat());
            }
        }
        return anim;
    }

    /** Parses a data point value; missing or non-numeric values become 0 */
    private static float num(JsonObject o, String key) {
        if (!o.has(key)) {
            return 0f;
        }
        try {
            // getAsString accepts both JSON numbers and numeric strings, and trim handles padding,
            // so " 2.5" gives 2.5.
            return Float.parseFloat(o.get(key).getAsString().trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public float localTime(float seconds) {
        // Example: length 2 and seconds 5.5 give 1.5. A non-positive length cannot wrap, so it
        // falls through to the clamp.
        if (loop == Loop.LOOP && length > 0f) {
            return seconds % length;
        }
        return Math.min(seconds, length);
    }

    public boolean animates(String bone, Channel channel) {
        List<Key>[] t = tracks.get(bone);
        return t != null && t[channel.ordinal()] != null;
    }

    /** Samples one channel at animation time t into out[3]; false if the bone isn't animated there */
    public boolean sample(String bone, Channel channel, float t, float[] out) {
        List<Key>[] track = tracks.get(bone);
        if (track == null || track[channel.ordinal()] == null) {
            return false;
        }
        Float period = periods.get(bone);
        if (period != null) {
            t %= period; // bones with cc_period repeat on their own period
        }
        List<Key> keys = track[channel.ordinal()];
        int n = keys.size();
        // A time before the first key, or a single-key track, holds the first key's value; a time
        // past the last key holds the last key's value.
        if (t <= keys.get(0).time || n == 1) {
            set(out, keys.get(0));
        } else if (t >= keys.get(n - 1).time) {
            set(out, keys.get(n - 1));
        } else {
            int i = 0;
            // Scans linearly for the segment with a.time <= t < b.time; capping i at n - 2 keeps b
            // in range.
            while (i < n - 2 && keys.get(i + 1).time <= t) {
                i++;
            }
            Key a = keys.get(i);
            Key b = keys.get(i + 1);
            // The 1e-5 floor keeps duplicate key times from dividing by zero. Example: keys at 0
            // (x 0) and 2 (x 10) with t 0.5 give f 0.25 and a linear x of 2.5.
            float f = (t - a.time) / Math.max(1e-5f, b.time - a.time);
            // A step key at either end holds a's value for the whole segment.
            if ("step".equals(a.interp) || "step".equals(b.interp)) {
                set(out, a);
            } else if ("catmullrom".equals(a.interp) || "catmullrom".equals(b.interp)) {
                // Outer control points clamp to the ends, so the first and last segments reuse a
                // or b as p0 or p3.
                Key p0 = keys.get(Math.max(0, i - 1));
                Key p3 = keys.get(Math.min(n - 1, i + 2));
                out[0] = catmull(p0.x, a.x, b.x, p3.x, f);
                out[1] = catmull(p0.y, a.y, b.y, p3.y, f);
                out[2] = catmull(p0.z, a.z, b.z, p3.z, f);
            } else {
                out[0] = a.x + (b.x - a.x) * f;
                out[1] = a.y + (b.y - a.y) * f;
                out[2] = a.z + (b.z - a.z) * f;
            }
        }
        return true;
    }

    private static void set(float[] out, Key k) {
        out[0] = k.x;
        out[1] = k.y;
        out[2] = k.z;
    }

    /**
     * Uniform Catmull-Rom: it returns p1 at t 0 and p2 at t 1, with p0 and p3 shaping the
     * tangents.
     */
    private static float catmull(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5f * (2f * p1 + (-p0 + p2) * t + (2f * p0 - 5f * p1 + 4f * p2 - p3) * t2
                + (-p0 + 3f * p1 - 3f * p2 + p3) * t3);
    }
}

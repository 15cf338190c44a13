// Host side of the Fabric loader stand-in: version ranges for VersionPredicate.parse, written from how the mod uses them.
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class VersionRange implements VersionPredicate {
    private final String text;
    private final List<Predicate<Parsed>> terms;

    private VersionRange(String text, List<Predicate<Parsed>> terms) {
        this.text = text;
        this.terms = terms;
    }

    public static VersionRange parse(String predicate) throws VersionParsingException {
        if (predicate == null) throw new VersionParsingException("null version range");
        List<Predicate<Parsed>> terms = new ArrayList<>();
        for (String term : predicate.trim().split("\\s+")) {
            if (term.isEmpty() || term.equals("*")) continue;
            terms.add(term(term));
        }
        return new VersionRange(predicate, terms);
    }

    @Override
    public boolean test(Version version) {
        if (terms.isEmpty()) return true;
        Parsed v;
        try {
            v = Parsed.of(version.getFriendlyString());
        } catch (VersionParsingException e) {
            return false;
        }
        for (Predicate<Parsed> t : terms)
            if (!t.test(v)) return false;
        return true;
    }

    @Override
    public String toString() {
        return text;
    }

    private static Predicate<Parsed> term(String term) throws VersionParsingException {
        String op = "";
        for (String o : new String[] {">=", "<=", ">", "<", "=", "~", "^"}) {
            if (term.startsWith(o)) {
                op = o;
                break;
            }
        }
        String ver = term.substring(op.length());
        if (ver.isEmpty()) throw new VersionParsingException("missing version in '" + term + "'");
        // Wildcards (1.21.x, 1.*) stand for the range of the fixed components before them.
        String core = ver.split("[-+]", 2)[0];
        String[] parts = core.split("\\.");
        int wildcard = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("x") || parts[i].equals("X") || parts[i].equals("*")) {
                wildcard = i;
                break;
            }
        }
        if (wildcard >= 0) {
            if (!op.isEmpty() && !op.equals("=")) throw new VersionParsingException("wildcard with operator in '" + term + "'");
            if (wildcard == 0) return v -> true;
            int[] lower = new int[wildcard];
            for (int i = 0; i < wildcard; i++) lower[i] = number(parts[i], term);
            int[] upper = lower.clone();
            upper[wildcard - 1]++;
            Parsed lo = new Parsed(lower, null);
            Parsed hi = new Parsed(upper, null);
            return v -> v.compareTo(lo) >= 0 && v.compareTo(hi) < 0;
        }
        Parsed p = Parsed.of(ver);
        return switch (op) {
            case ">=" -> v -> v.compareTo(p) >= 0;
            case "<=" -> v -> v.compareTo(p) <= 0;
            case ">" -> v -> v.compareTo(p) > 0;
            case "<" -> v -> v.compareTo(p) < 0;
            case "~" -> {
                // Same major and minor (or same major when only the major is given).
                int[] upper = Arrays.copyOf(p.nums, Math.min(2, p.nums.length));
                upper[upper.length - 1]++;
                Parsed hi = new Parsed(upper, null);
                yield v -> v.compareTo(p) >= 0 && v.compareTo(hi) < 0;
            }
            case "^" -> {
                // Same first non-zero component.
                int keep = 0;
                while (keep < p.nums.length - 1 && p.nums[keep] == 0) keep++;
                int[] upper = Arrays.copyOf(p.nums, keep + 1);
                upper[keep]++;
                Parsed hi = new Parsed(upper, null);
                yield v -> v.compareTo(p) >= 0 && v.compareTo(hi) < 0;
            }
            default -> v -> v.compareTo(p) == 0;
        };
    }

    private static int number(String s, String in) throws VersionParsingException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new VersionParsingException("'" + s + "' is not a number in '" + in + "'");
        }
    }

    /** A dotted numeric version with an optional pre-release after '-'; build data after '+' is ignored. */
    record Parsed(int[] nums, String pre) implements Comparable<Parsed> {
        static Parsed of(String text) throws VersionParsingException {
            String s = text.trim();
            int plus = s.indexOf('+');
            if (plus >= 0) s = s.substring(0, plus);
            String pre = null;
            int dash = s.indexOf('-');
            if (dash >= 0) {
                pre = s.substring(dash + 1);
                s = s.substring(0, dash);
            }
            if (s.isEmpty()) throw new VersionParsingException("empty version '" + text + "'");
            String[] parts = s.split("\\.", -1);
            int[] nums = new int[parts.length];
            for (int i = 0; i < parts.length; i++) nums[i] = number(parts[i], text);
            return new Parsed(nums, pre);
        }

        @Override
        public int compareTo(Parsed o) {
            int n = Math.max(nums.length, o.nums.length);
            for (int i = 0; i < n; i++) {
                int a = i < nums.length ? nums[i] : 0;
                int b = i < o.nums.length ? o.nums[i] : 0;
                if (a != b) return Integer.compare(a, b);
            }
            if (pre == null || o.pre == null) return pre == null ? (o.pre == null ? 0 : 1) : -1;
            String[] x = pre.split("\\.");
            String[] y = o.pre.split("\\.");
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                boolean xn = x[i].matches("\\d+");
                boolean yn = y[i].matches("\\d+");
                int c;
                if (xn && yn) c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
                else if (xn != yn) c = xn ? -1 : 1;
                else c = x[i].compareTo(y[i]);
                if (c != 0) return c;
            }
            return Integer.compare(x.length, y.length);
        }
    }
}

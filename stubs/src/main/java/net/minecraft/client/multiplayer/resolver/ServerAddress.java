// Stand-in for the host game's record net.minecraft.client.multiplayer.resolver.ServerAddress: only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static final int DEFAULT_PORT = 25565;

    /** "host", "host:port" or "[ipv6]:port"; an unreadable port gives the default one. */
    public static ServerAddress parseString(String text) {
        String s = text == null ? "" : text.trim();
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end > 0) {
                String host = s.substring(1, end);
                String rest = s.substring(end + 1);
                return new ServerAddress(host, rest.startsWith(":") ? port(rest.substring(1)) : DEFAULT_PORT);
            }
        }
        int colon = s.lastIndexOf(':');
        if (colon >= 0 && s.indexOf(':') == colon) {
            return new ServerAddress(s.substring(0, colon), port(s.substring(colon + 1)));
        }
        return new ServerAddress(s, DEFAULT_PORT);
    }

    private static int port(String text) {
        try {
            int p = Integer.parseInt(text);
            // A port that cannot be read or is out of range keeps the given host and falls back to
            // 25565 here, whereas the game's parser, built on Guava's HostAndPort, rejects the
            // whole text and returns its invalid address.
            return p > 0 && p <= 65535 ? p : DEFAULT_PORT;
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    @Override
    public String toString() {
        return port == DEFAULT_PORT ? host : host + ":" + port;
    }
}

// Host side of the Fabric loader stand-in: the mods that are "loaded" here, that is the mod itself
// (its fabric.mod.json on the classpath) and the game; other mods are absent.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.SharedConstants;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

public final class LoadedMods {
    public static final String GAME_ID = "minecraft";
    public static final String MOD_ID = "welrovel";

    private static List<Json> descriptors;

    private LoadedMods() {
    }

    /** A fabric.mod.json found on the classpath, with where it came from. */
    public record Json(JsonObject json, Path origin) {
        public String id() {
            return json.has("id") ? json.get("id").getAsString() : "";
        }
    }

    /** Every fabric.mod.json on the classpath, in classpath order; a mod id found twice loads once (the first). */
    public static synchronized List<Json> descriptors() {
        if (descriptors == null) {
            List<Json> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = LoadedMods.class.getClassLoader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Json json = new Json(JsonParser.parseReader(in).getAsJsonObject(), origin(url));
                        if (found.stream().noneMatch(j -> j.id().equals(json.id()))) found.add(json);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            descriptors = List.copyOf(found);
        }
        return descriptors;
    }

    public static Optional<ModContainer> get(String id) {
        if (GAME_ID.equals(id)) {
            // The game's version is the name the game reports, without the normalising the Fabric
            // loader applies, so a version range tested against it may match differently.
            String version = SharedConstants.getCurrentVersion().name();
            return Optional.of(new Container(GAME_ID, version, null));
        }
        // Any other id is absent even when its fabric.mod.json lies on the classpath, where the
        // Fabric loader would load that mod.
        if (!MOD_ID.equals(id)) return Optional.empty();
        for (Json d : descriptors()) {
            if (d.id().equals(id)) {
                // A missing version gives "0" here, where the Fabric loader refuses a
                // fabric.mod.json without one.
                String version = d.json().has("version") ? d.json().get("version").getAsString() : "0";
                return Optional.of(new Container(id, version, d.origin()));
            }
        }
        return Optional.empty();
    }

    /** The jar that holds the file, or the folder it lies in. */
    private static Path origin(URL url) {
        try {
            if ("jar".equals(url.getProtocol())) {
                URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                return Path.of(jar.toURI());
            }
            if ("file".equals(url.getProtocol())) return Path.of(url.toURI()).getParent();
        } catch (IOException | URISyntaxException | RuntimeException ignored) {
            // an origin that is no file on disk is reported as none
        }
        return null;
    }

    private record Container(String id, String version, Path path) implements ModContainer, ModMetadata, ModOrigin, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public ModOrigin getOrigin() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }

        @Override
        public Kind getKind() {
            return path != null ? Kind.PATH : Kind.UNKNOWN;
        }

        @Override
        public List<Path> getPaths() {
            return path != null ? List.of(path) : List.of();
        }

        @Override
        public String toString() {
            return id + " " + version;
        }
    }
}

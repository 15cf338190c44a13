// Stand-in for the Fabric loader's interface net.fabricmc.loader.api.metadata.ModOrigin: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
    Kind getKind();

    /** The files or folders the mod was loaded from; empty unless the kind is PATH. */
    List<Path> getPaths();

    /**
     * The Fabric loader's NESTED kind is absent here.
     */
    enum Kind {
        /** Loaded from files or folders on disk. */
        PATH,
        /** Not loaded from a path (the game itself here). */
        UNKNOWN
    }
}

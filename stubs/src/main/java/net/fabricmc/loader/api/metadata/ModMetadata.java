// Stand-in for the Fabric loader's interface net.fabricmc.loader.api.metadata.ModMetadata: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}

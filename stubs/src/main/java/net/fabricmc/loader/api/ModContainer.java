// Stand-in for the Fabric loader's interface net.fabricmc.loader.api.ModContainer: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
    ModMetadata getMetadata();

    ModOrigin getOrigin();
}

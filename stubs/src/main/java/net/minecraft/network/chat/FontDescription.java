// Stand-in for the host game's class net.minecraft.network.chat.FontDescription: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    record Resource(Identifier id) implements FontDescription {
        public Resource {
            net.minecraft.server.packs.resources.ResourceManager.checkFont(id);
        }
    }
}

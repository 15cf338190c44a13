// Stand-in for the Fabric loader's interface net.fabricmc.loader.api.metadata.version.VersionPredicate: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api.metadata.version;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.impl.VersionRange;

import java.util.function.Predicate;

public interface VersionPredicate extends Predicate<Version> {
    /**
     * A range such as {@code *}, {@code >=1.2.0}, {@code >=1.2 <2}, {@code ~1.21.4}, {@code ^0.15}
     * or {@code 1.21.x}; terms separated by spaces must all hold.
     */
    static VersionPredicate parse(String predicate) throws VersionParsingException {
        return VersionRange.parse(predicate);
    }
}

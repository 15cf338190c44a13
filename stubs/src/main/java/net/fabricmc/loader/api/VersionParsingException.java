// Stand-in for the Fabric loader's class net.fabricmc.loader.api.VersionParsingException: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}

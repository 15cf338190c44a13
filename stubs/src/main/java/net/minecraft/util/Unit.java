// Stand-in for the host game's class net.minecraft.util.Unit: only the members the mod calls, written from its callers.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}

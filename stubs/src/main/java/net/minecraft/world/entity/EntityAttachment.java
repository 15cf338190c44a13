// Stand-in for the host game's class net.minecraft.world.entity.EntityAttachment: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG, WARDEN_CHEST
}

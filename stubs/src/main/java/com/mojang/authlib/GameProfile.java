// Stand-in for the host game's profile type com.mojang.authlib.GameProfile: only the members the mod calls, written from its callers.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}

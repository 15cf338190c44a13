// Stand-in for the host game's session service com.mojang.authlib.minecraft.MinecraftSessionService: only the members the mod calls, written from its callers.
// No sign-in service exists here: joining a session does nothing.
package com.mojang.authlib.minecraft;

import java.util.UUID;

public class MinecraftSessionService {
    public void joinServer(UUID profileId, String accessToken, String serverId) {
    }
}

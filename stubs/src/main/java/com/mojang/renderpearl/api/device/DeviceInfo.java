// Stand-in for the host game's class com.mojang.renderpearl.api.device.DeviceInfo: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.device;

public record DeviceInfo(String backendName, String vendor, String renderer, String version) {
}

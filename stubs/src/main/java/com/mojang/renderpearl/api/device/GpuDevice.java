// Stand-in for the host game's class com.mojang.renderpearl.api.device.GpuDevice: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.function.Supplier;

/** The device of the stand-in: no GPU, buffers live in memory. */
public class GpuDevice {
    private final DeviceInfo info = new DeviceInfo("none", "none", "none", "0");
    private final CommandEncoder encoder = new CommandEncoder();

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }
}

/*
 * Exposes a post pass's private map of custom uniform buffers keyed by name, so other code can
 * reach them per pass.
 */
package de.welrovel.client.mixin;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostPass.class)
public interface PostPassAccessor {

    @Accessor("customUniforms")
    Map<String, GpuBuffer> welrovel$customUniforms();
}

// Stand-in for the host game's class net.minecraft.client.renderer.state.level.BlockOutlineRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, boolean highContrast) {
}

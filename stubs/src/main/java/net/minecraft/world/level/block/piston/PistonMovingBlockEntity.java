// Stand-in for the host game's class net.minecraft.world.level.block.piston.PistonMovingBlockEntity: only the members the mod calls, written from its callers.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PistonMovingBlockEntity extends BlockEntity {
    public PistonMovingBlockEntity(BlockPos pos) {
        super(pos);
    }
}

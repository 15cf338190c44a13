// Stand-in for the host game's class net.minecraft.world.level.block.entity.TheEndPortalBlockEntity: only the members the mod calls, written from its callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class TheEndPortalBlockEntity extends BlockEntity {
    public TheEndPortalBlockEntity(BlockPos pos) {
        super(pos);
    }
}

// Stand-in for the host game's class net.minecraft.world.entity.item.ItemEntity: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.item;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    /** Its own random bob offset (radians), chosen when it is created. */
    public final float bobOffset = (float) (Math.random() * Math.PI * 2);

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** Falls (gravity) until it rests on a block below it or on the ground (y 64); in a water block it is in water. */
    @Override
    public void tick() {
        double dy = getDeltaMovement().y - 0.04;
        AABB box = getBoundingBox();
        // The floor at y 64 belongs to this stub; unlike the game's items, these feel no drag,
        // sink rather than float in water and never despawn.
        double fall = Math.max(Shapes.collide(Direction.Axis.Y, box, level().getBlockCollisions(this, box.expandTowards(0, dy, 0)), dy),
                64 - getY());
        setOnGround(fall > dy);
        setDeltaMovement(0, fall, 0);
        super.tick();
        if (onGround()) setDeltaMovement(Vec3.ZERO);
        boolean water = level().getBlockState(blockPosition()).getBlock() == Blocks.WATER;
        setInWater(water, water);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}

/*
 * Gives access to BundleContents' static weight lookup for an item instance through a Mixin
 * invoker; Mixin supplies the real call, so the shown body only compiles.
 */
package de.welrovel.client.mousewheelie.client.mixin.item;

import com.mojang.serialization.DataResult;

import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.component.BundleContents;

import org.apache.commons.lang3.math.Fraction;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BundleContents.class)
public interface BundleContentsAccessor {
    @Invoker
    static DataResult<Fraction> callGetWeight(ItemInstance stack) {
        return DataResult.success(Fraction.ONE);
    }

}

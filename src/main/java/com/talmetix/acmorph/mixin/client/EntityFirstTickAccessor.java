/*
 * Exposes a setter for Entity's private firstTick flag so client code can set it directly.
 */
package com.talmetix.acmorph.mixin.client;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityFirstTickAccessor {

    @Accessor("firstTick")
    void acmorph$setFirstTick(boolean firstTick);
}

/*
 * Generated accessors read LivingEntity's jumping flag and read or write its swimAmount field;
 * swimAmountO gets a setter only, with no getter.
 */
package com.talmetix.acmorph.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {

    @Accessor("jumping")
    boolean acmorph$isJumping();

    @Accessor("swimAmount")
    float acmorph$getSwimAmount();

    @Accessor("swimAmount")
    void acmorph$setSwimAmount(float amount);

    @Accessor("swimAmountO")
    void acmorph$setSwimAmountO(float amount);
}

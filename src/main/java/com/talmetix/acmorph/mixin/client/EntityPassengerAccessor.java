/*
 * Exposes a setter for Entity's private passengers field, which assigns the given ImmutableList as
 * the entity's passenger list.
 */
package com.talmetix.acmorph.mixin.client;

import com.google.common.collect.ImmutableList;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityPassengerAccessor {

    @Accessor("passengers")
    void acmorph$setPassengers(ImmutableList<Entity> passengers);
}

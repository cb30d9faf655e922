/*
 * Forces MuckBlock's isOceanEntity to true for entities that MorphQuery counts as seafloor
 * denizens. Otherwise the original check decides, so this can add entities but never remove them.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.block.MuckBlock;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Seafloor denizen morphs count as ocean entities for {@code MuckBlock}.
 */
@Mixin(MuckBlock.class)
public class MuckBlockMixin {

    @Inject(method = "isOceanEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void acmorph$abyssalMorphsDoNotSink(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The entity goes straight to MorphQuery with no player check here, so any entity type may
        // be tested.
        if (MorphQuery.isSeafloorDenizen(entity)) {
            cir.setReturnValue(true);
        }
    }
}

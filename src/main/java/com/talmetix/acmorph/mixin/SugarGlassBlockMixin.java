/*
 * Cancels sugar glass's fall handling at its start when the falling entity is a player whose morph
 * belongs to the Candy Cavity family. The original method then doesn't run for them. Other
 * entities, unmorphed players and other morph families get the original behaviour.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.block.SugarGlassBlock;
import com.talmetix.acmorph.MorphFamily;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Falling onto sugar glass has no effect on a player in a Candy Cavity morph.
 */
@Mixin(SugarGlassBlock.class)
public class SugarGlassBlockMixin {
    @Inject(method = "fallOn", at = @At("HEAD"), cancellable = true)
    private void acmorph$candyMorphLandsSoft(Level level, BlockState state, BlockPos pos, Entity entity,
                                             float fallDistance, CallbackInfo ci) {
        if (entity instanceof Player player) {
            MorphType type = MorphQuery.getType(player);
            // The null check comes first, because an unmorphed player has no type whose family
            // could be read.
            if (type != null && type.family == MorphFamily.CANDY_CAVITY) {
                // Cancelling at HEAD means no part of the original method runs.
                ci.cancel();
            }
        }
    }
}

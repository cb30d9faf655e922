/*
 * Lets a player in the deep one mage morph skip the bubbled effect's periodic tick by cancelling
 * that tick method at its start. Any other entity, or a player in a different morph, runs the tick
 * as usual.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.potion.BubbledEffect;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A player in the deep one mage morph is unaffected by the {@link BubbledEffect} tick.
 */
@Mixin(BubbledEffect.class)
public class BubbledEffectMixin {

    @Inject(method = "applyEffectTick", at = @At("HEAD"), cancellable = true)
    private void acmorph$mageMorphResistsBubbled(LivingEntity livingEntity, int amplifier, CallbackInfo ci) {
        if (livingEntity instanceof Player player
                && MorphQuery.getType(player) == MorphType.DEEP_ONE_MAGE) {
            // Cancelling at HEAD skips the whole tick body for this one call, so the check runs
            // again on every later tick.
            ci.cancel();
        }
    }
}

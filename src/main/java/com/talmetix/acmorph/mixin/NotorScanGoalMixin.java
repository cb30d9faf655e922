/*
 * Stops a notor from scanning a player in a magnetic morph by checking its scan goal's answers
 * after they are computed. A true answer from canUse is turned false and the stored target is
 * cleared, so the scan never starts. A true answer from canContinueToUse is turned false, which
 * ends a scan already under way.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.ai.NotorScanGoal;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notors neither start nor keep scanning a player in a magnetic morph.
 */
@Mixin(NotorScanGoal.class)
public abstract class NotorScanGoalMixin {
    /**
     * Shared with the goal; the hooks run after the original method returns, so they see the
     * target as that method left it.
     */
    @Shadow(remap = false)
    private LivingEntity scanTarget;

    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void acmorph$skipMagneticMorphs(CallbackInfoReturnable<Boolean> cir) {
        // Only a true answer is checked, since a false one already keeps the goal from running.
        if (cir.getReturnValueZ() && MorphQuery.isMagneticMorph(scanTarget)) {
            // Cleared so the goal holds no magnetic target after declining to start.
            scanTarget = null;
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canContinueToUse", at = @At("RETURN"), cancellable = true)
    private void acmorph$dropMagneticMorphs(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && MorphQuery.isMagneticMorph(scanTarget)) {
            cir.setReturnValue(false);
        }
    }
}

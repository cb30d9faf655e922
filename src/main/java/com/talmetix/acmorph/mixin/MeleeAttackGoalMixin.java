package com.talmetix.acmorph.mixin;

import com.talmetix.acmorph.server.MorphTargets;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * When this goal attacks a multipart target, melee reach is judged by the
 * distance from {@link MorphTargets} whenever that is shorter than the
 * distance to the target itself.
 */
@Mixin(MeleeAttackGoal.class)
public abstract class MeleeAttackGoalMixin {

    @Shadow
    @Final
    protected PathfinderMob f_25540_;

    /**
     * Squared distances are compared, so the part distance is squared. Min means reach can only
     * grow, never shrink, against multipart targets.
     */
    @ModifyVariable(method = "checkAndPerformAttack", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private double acmorph$reachThroughWormBody(double distToEnemySqr, LivingEntity enemy, double original) {
        if (enemy != null && MorphTargets.isMultipart(enemy)) {
            // The distance is measured from the goal's own mob to the nearest part MorphTargets
            // reports.
            double partDist = MorphTargets.distanceTo(f_25540_, enemy);
            return Math.min(distToEnemySqr, partDist * partDist);
        }
        return distToEnemySqr;
    }
}

package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.ai.DeepOneReactToPlayerGoal;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Deep ones do not react to a player in a deep-one morph:
 *
 * <ul>
 *   <li>{@code canUse} — rejected for such a player, and the goal's {@code player} is cleared;</li>
 *   <li>{@code canContinueToUse} — stops the goal for such a player.</li>
 * </ul>
 */
@Mixin(DeepOneReactToPlayerGoal.class)
public abstract class DeepOneReactToPlayerGoalMixin {

    /**
     * This is the goal's own field, matched by its name as written.
     */
    @Shadow(remap = false)
    private Player player;

    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void acmorph$skipDeepOneMorphs(CallbackInfoReturnable<Boolean> cir) {
        // This runs only when the original returned true, so player holds the candidate it chose.
        // Clearing it leaves no stale target behind.
        if (cir.getReturnValueZ() && MorphQuery.isDeepOneMorph(player)) {
            player = null;
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canContinueToUse", at = @At("RETURN"), cancellable = true)
    private void acmorph$dropDeepOneMorphs(CallbackInfoReturnable<Boolean> cir) {
        // This stops a running goal if the player morphs mid-use. Here player is left as it is.
        if (cir.getReturnValueZ() && MorphQuery.isDeepOneMorph(player)) {
            cir.setReturnValue(false);
        }
    }
}

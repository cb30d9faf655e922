/*
 * Two static injections on MagnetUtil's magnet checks force true for a morphed Nucleeper and
 * otherwise fall through to the original checks. They can therefore only widen which entities
 * magnets affect, never narrow it. Attaching is stricter than being pulled: the extra m_6144_ test
 * means a Nucleeper can be forced as pulled while attaching falls back to the original check.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.util.MagnetUtil;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Players morphed into a Nucleeper react to magnets.
 */
@Mixin(value = MagnetUtil.class, remap = false)
public class MagnetUtilMixin {

    /**
     * A morphed Nucleeper that isn't spectating is pulled by magnets.
     */
    @Inject(method = "isPulledByMagnets", at = @At("HEAD"), cancellable = true, remap = false)
    private static void acmorph$nucleeperIsPulled(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The player tests come before the morph lookup, so non-players and m_5833_ players
        // short-circuit without querying MorphQuery.
        if (entity instanceof Player player
                && !player.m_5833_()
                && MorphQuery.getType(player) == MorphType.NUCLEEPER) {
            cir.setReturnValue(true);
        }
    }

    /**
     * A morphed Nucleeper attaches to magnets unless it is spectating or sneaking.
     */
    @Inject(method = "attachesToMagnets", at = @At("HEAD"), cancellable = true, remap = false)
    private static void acmorph$nucleeperAttaches(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof Player player
                && !player.m_5833_()
                && !player.m_6144_()
                && MorphQuery.getType(player) == MorphType.NUCLEEPER) {
            cir.setReturnValue(true);
        }
    }
}

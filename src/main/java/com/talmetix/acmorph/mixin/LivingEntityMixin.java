/*
 * Each injection runs at the head of a LivingEntity method. It only acts when the entity is a
 * player whose morph state matches, and then it either forces the return value or cancels the
 * call. For every other entity and morph, the vanilla method runs unchanged. The injections share
 * no state: each reads the player's morph state fresh through MorphQuery or DeepOneAbilities on
 * every call.
 */
package com.talmetix.acmorph.mixin;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.DeepOneAbilities;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entity-level morph behavior overrides:
 *  - water morphs stand on flowing water, hovering deep one mages on flowing
 *    water or where there is no fluid,
 *  - bucketed fish morphs and formed magnetrons aren't pickable,
 *  - colossal morphs (gumworm / tremorzilla / luxtructosaurus) can't be pushed,
 *  - boundroid morphs never start sprinting,
 *  - some morphs report the undead, arthropod or water mob type.
 * Every check is gated per player inside {@link MorphQuery} /
 * {@link DeepOneAbilities}.
 */
@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    /**
     * Two independent checks can set the result, and both only ever set true, so their order
     * doesn't matter. If neither matches, the vanilla canStandOnFluid decides.
     */
    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void acmorph$waterMorphsWadeShallowFlow(FluidState fluid, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The cheap fluid tests come before the morph query, so a non-matching fluid
        // short-circuits the && chain before MorphQuery is consulted.
        if (self instanceof Player player
                && !fluid.m_76170_()
                && fluid.m_205070_(FluidTags.f_13131_)
                && MorphQuery.wadesThroughFlowingWater(player)) {
            cir.setReturnValue(true);
        }
        // a hovering mage stands on flowing water and on an empty fluid state
        if (self instanceof Player player && acmorph$mageHoverIsNeverSwum(player, fluid)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The && binds tighter than ||, so this reads as: (empty state, or tagged f_13131_ and failing
     * m_76170_) and the player is mage hovering. For example, an empty fluid state with a hovering
     * mage gives true, while the same state with a non-hovering player gives false and leaves the
     * vanilla result.
     */
    private static boolean acmorph$mageHoverIsNeverSwum(Player player, FluidState fluid) {
        return (fluid.m_76178_() || fluid.m_205070_(FluidTags.f_13131_) && !fluid.m_76170_())
                && DeepOneAbilities.isMageHovering(player);
    }

    /**
     * Both checks can only force false and neither can force true, so a player matching neither
     * keeps the vanilla answer.
     */
    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void acmorph$bucketedFishNotPickable(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && MorphQuery.isFishBucketed(player)) {
            cir.setReturnValue(false);
        }
        // formed magnetrons aren't pickable either
        if (self instanceof Player player && MorphQuery.isMagnetronFormed(player)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
    private void acmorph$colossiAreImmovable(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Any other value from getType, null included, matches none of the three comparisons and
        // leaves isPushable to vanilla.
        if (self instanceof Player player) {
            MorphType type = MorphQuery.getType(player);
            if (type == MorphType.GUM_WORM
                    || type == MorphType.TREMORZILLA
                    || type == MorphType.LUXTRUCTOSAURUS) {
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * Only requests to start sprinting are cancelled. A call with false never matches, so a
     * boundroid morph that is already sprinting can still stop.
     */
    @Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
    private void acmorph$boundroidNeverSprints(boolean sprinting, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (sprinting && self instanceof Player player
                && MorphQuery.getType(player) == MorphType.BOUNDROID) {
            ci.cancel();
        }
    }

    /**
     * The three type groups don't overlap, so the branch order has no effect. Types outside all
     * groups keep the vanilla mob type.
     */
    @Inject(method = "getMobType", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphMobType(CallbackInfoReturnable<MobType> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Non-player entities return here, before any morph lookup.
        if (!(self instanceof Player player)) {
            return;
        }
        MorphType type = MorphQuery.getType(player);
        if (type == MorphType.BRAINIAC
                || type == MorphType.RAYCAT
                || type == MorphType.LUXTRUCTOSAURUS) {
            cir.setReturnValue(MobType.f_21641_);
        } else if (type == MorphType.GAMMAROACH
                || type == MorphType.TRILOCARIS
                || type == MorphType.GLOOMOTH) {
            cir.setReturnValue(MobType.f_21642_);
        } else if (type == MorphType.DEEP_ONE
                || type == MorphType.DEEP_ONE_KNIGHT
                || type == MorphType.DEEP_ONE_MAGE
                || type == MorphType.MINE_GUARDIAN) {
            cir.setReturnValue(MobType.f_21644_);
        }
    }
}

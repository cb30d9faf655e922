/*
 * Keeps the candy cane hook from flinging a hooked player in the gum worm morph by cancelling
 * fling at its start. Hooks on any other entity, or on a player in another morph, fling as before.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The candy cane hook never flings a hooked player who is in the gum worm morph.
 */
@Mixin(CandyCaneHookEntity.class)
public class CandyCaneHookEntityMixin {

    /**
     * The fling name belongs to the hook entity's own class, not to the game, so remap is off.
     */
    @Inject(method = "fling", at = @At("HEAD"), cancellable = true, remap = false)
    private void acmorph$neverYankAMorphedWorm(CallbackInfo ci) {
        CandyCaneHookEntity self = (CandyCaneHookEntity) (Object) this;
        // A null hooked entity fails the instanceof test, so fling then runs unchanged.
        Entity hooked = self.getHookedEntity();
        if (hooked instanceof Player worm
                && MorphQuery.getType(worm) == MorphType.GUM_WORM) {
            ci.cancel();
        }
    }
}

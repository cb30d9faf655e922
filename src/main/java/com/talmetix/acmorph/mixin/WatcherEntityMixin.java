/*
 * Makes a watcher's possession check answer false for any player MorphQuery reports as morphed,
 * and cancels the check before the original runs. Other entities and unmorphed players get the
 * original answer.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Watchers can't possess morphed players.
 */
@Mixin(value = WatcherEntity.class, remap = false)
public class WatcherEntityMixin {
    @Inject(method = "canPossessTargetEntity", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphsAreImmuneToPossession(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The instanceof pattern is false for null and for non-players, so MorphQuery only ever
        // sees players here.
        if (entity instanceof Player player && MorphQuery.isMorphed(player)) {
            cir.setReturnValue(false);
        }
    }
}

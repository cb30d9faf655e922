/*
 * Cancels Mob's checkDespawn for a BoundroidEntity whose winch is a player currently morphed into
 * a Boundroid. The condition is re-evaluated on each call, so once the winch changes or the morph
 * ends, the normal despawn check applies again.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A boundroid head whose winch is a player morphed into a Boundroid never
 * despawns.
 */
@Mixin(Mob.class)
public class MonsterMixin {

    /**
     * The mixin targets Mob, so this test runs for every mob. A winch that is missing, isn't a
     * player, or is a player with another morph leaves the despawn check in place.
     */
    @Inject(method = "checkDespawn()V", at = @At("HEAD"), cancellable = true)
    private void acmorph$keepMorphCompanionAlive(CallbackInfo ci) {
        //noinspection ConstantValue
        if ((Object) this instanceof BoundroidEntity head
                && head.getWinch() instanceof Player player
                && MorphQuery.getType(player) == MorphType.BOUNDROID) {
            ci.cancel();
        }
    }
}

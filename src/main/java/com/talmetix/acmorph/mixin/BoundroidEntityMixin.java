package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.BoundroidAbilities;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Companion behaviour for a {@link BoundroidEntity} whose winch is a player in the Boundroid morph:
 * <ul>
 *   <li>mirror the owner's hurt and death timers onto it client-side;</li>
 *   <li>remove a companion (tagged {@code acmorph_companion}) that has lost its owner for too
 *       long — server only;</li>
 *   <li>credit its slam hits to the owner and never hit the owner or other Boundroid-morphed
 *       players.</li>
 * </ul>
 */
@Mixin(BoundroidEntity.class)
public abstract class BoundroidEntityMixin extends Entity {

    /** Consecutive server ticks this companion has gone without its morphed owner. */
    private int acmorph$winchMissingTicks;
    /**
     * 200 ticks is 10 seconds at the standard 20 ticks per second.
     */
    private static final int ACMORPH$WINCH_MISSING_GRACE = 200;

    protected BoundroidEntityMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    /** Our own winch, if it's a player in the Boundroid morph — otherwise {@code null}. */
    private static Player acmorph$morphWinch(BoundroidEntity head) {
        // This is null unless the winch is a player in the Boundroid morph right now, so leaving
        // the morph cuts the link at once.
        return head.getWinch() instanceof Player player && MorphQuery.getType(player) == MorphType.BOUNDROID
                ? player : null;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void acmorph$companionTick(CallbackInfo ci) {
        BoundroidEntity self = (BoundroidEntity) (Object) this;
        Player player = acmorph$morphWinch(self);
        if (m_9236_().m_5776_()) {
            // Show the owner's hurt / death animation on the companion too.
            if (player != null && (player.f_20916_ > 0 || player.f_20919_ > 0)) {
                self.f_20916_ = player.f_20916_;
                self.f_20919_ = player.f_20919_;
            }
            return;
        }
        // Only the summoner's own companion carries the tag.
        if (!m_19880_().contains("acmorph_companion")) return;
        // The count resets only while this entity is still the owner's current companion. A
        // replaced companion keeps counting and is removed on the 201st missing tick in a row.
        if (player != null && BoundroidAbilities.isCurrentCompanion(player.m_20148_(), self.m_20148_())) {
            acmorph$winchMissingTicks = 0;
        } else if (++acmorph$winchMissingTicks > ACMORPH$WINCH_MISSING_GRACE) {
            // Without its owner past the grace period — remove it.
            self.m_146870_();
        }
    }

    /** Credits the slam hits of a morph-owned Boundroid to its owner. */
    @Redirect(
            method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean acmorph$creditSlamBash(Entity target, DamageSource source,
                                           float damage) {
        BoundroidEntity self = (BoundroidEntity) (Object) this;
        Player player = acmorph$morphWinch(self);
        // A Boundroid that is not morph-owned makes the original call unchanged.
        if (player == null) return target.m_6469_(source, damage);
        // Never hit the owner or another Boundroid-morphed player.
        if (target == player || (target instanceof Player otherPlayer
                && MorphQuery.getType(otherPlayer) == MorphType.BOUNDROID)) return false;
        // The hit uses the owner's damage source, so it counts as the owner's, with the same
        // amount.
        return target.m_6469_(player.m_269291_().m_269075_(player), damage);
    }
}

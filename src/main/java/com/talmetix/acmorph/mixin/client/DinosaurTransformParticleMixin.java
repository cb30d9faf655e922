/*
 * Lets the transform particle orbit a morphed player. Before the particle resolves its dinosaur
 * position, the id is looked up in the client level. For a morphed player, the player's position
 * is returned instead of the original lookup, and the shadowed width and orbit fields are filled
 * from the player's size.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.particle.DinosaurTransformParticle;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When the particle's {@code dinosaurId} points at a morphed player, orbits the player's position
 * and sizes the orbit from the player's dimensions.
 */
@Mixin(value = DinosaurTransformParticle.class, remap = false)
public abstract class DinosaurTransformParticleMixin {

    @Shadow
    private int dinosaurId;

    @Shadow
    private float lastDinosaurWidth;

    @Shadow
    private float initialWidth;

    @Shadow
    private float initialOrbitHeight;

    @Inject(method = "getDinosaurPosition", at = @At("HEAD"), cancellable = true)
    private void acmorph$orbitMorphedPlayer(CallbackInfoReturnable<Vec3> cir) {
        // -1 means no target, and the original lookup runs unchanged.
        if (this.dinosaurId == -1) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity entity = level.m_6815_(this.dinosaurId);
        if (!(entity instanceof Player player)) return;
        if (MorphQuery.isMorphed(player)) {
            this.lastDinosaurWidth = player.m_20205_();
            // -1 marks the orbit as not yet sized, so the random height and width are drawn once
            // and then kept.
            if (this.initialOrbitHeight == -1) {
                // For example, a random draw of 0.5 against a player dimension of 2 gives an orbit
                // height of 1.
                this.initialOrbitHeight = level.f_46441_.m_188501_() * player.m_20206_();
                this.initialWidth = this.lastDinosaurWidth + level.f_46441_.m_188501_();
            }
            cir.setReturnValue(player.m_20182_());
        }
    }
}

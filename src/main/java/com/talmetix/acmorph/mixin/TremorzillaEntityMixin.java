package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Players in a kaiju morph are treated like kaiju by a Tremorzilla: its knockback respects
 * their resistance, and attacks that spare other kaiju spare them too.
 */
@Mixin(TremorzillaEntity.class)
public class TremorzillaEntityMixin {

    // Knockback that would ignore resistance is reapplied to kaiju morphs with resistance.
    @Inject(method = "knockbackTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void acmorph$kaijuMorphsAreNotShovedAside(Entity target, double strength, double x,
                                                      double z, boolean ignoreResistance, CallbackInfo ci) {
        // No endless recursion: the re-call passes false, and this check only acts when the flag
        // is true.
        if (ignoreResistance && target instanceof Player player && MorphQuery.isKaijuMorph(player)) {
            ((TremorzillaEntity) (Object) this).knockbackTarget(target, strength, x, z, false);
            // Cancelled so the original resistance-ignoring knockback is not applied as well.
            ci.cancel();
        }
    }

    // Area attacks that don't hurt other kaiju don't hurt kaiju morphs either.
    @Redirect(method = "hurtEntitiesAround", remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", remap = true))
    private boolean acmorph$kaijuSparingAttacksSpareMorphs(LivingEntity living, DamageSource source, float amount, Vec3 center,
                                                           float radius, float damageAmount, float knockbackAmount,
                                                           boolean radioactive, boolean hurtsOtherKaiju,
                                                           boolean stretchY) {
        // The redirect handler receives the arguments of hurtEntitiesAround after those of hurt,
        // which is how hurtsOtherKaiju can be read here.
        if (!hurtsOtherKaiju && living instanceof Player player && MorphQuery.isKaijuMorph(player)) {
            // Reports the hit as not landed, without calling hurt at all.
            return false;
        }
        // All other targets are hurt exactly as the unredirected call would hurt them.
        return living.m_6469_(source, amount);
    }
}

/*
 * Makes the client report night vision or blindness on a player whenever MorphVision says the
 * morph grants it, with no real effect applied. Both hasEffect and getEffect go through
 * acmorph$synthetic, which returns one of two shared instances or null. A non-null result
 * short-circuits the query, while null lets the normal effect lookup run.
 */
package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.client.MorphVision;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the client, reports the {@link MorphVision} senses of a player as synthetic night
 * vision and blindness effects.
 */
@Mixin(LivingEntity.class)
public class LivingEntityMixin {

	// Shared instances, so the effect queries don't allocate.
	private static final MobEffectInstance ACMORPH_NIGHT_VISION = new MobEffectInstance(
			MobEffects.f_19611_, Integer.MAX_VALUE, 0, false, false, false);
	/**
	 * Amplifier 0 and an Integer.MAX_VALUE duration; the three false flags turn off the ambient,
	 * particle and icon display.
	 */
	private static final MobEffectInstance ACMORPH_BLINDNESS = new MobEffectInstance(
			MobEffects.f_19610_, Integer.MAX_VALUE, 0, false, false, false);

	/**
	 * Only a true answer is forced; when no synthetic effect applies, the entity's real effects
	 * still decide.
	 */
	@Inject(method = "hasEffect", at = @At("HEAD"), cancellable = true)
	private void acmorph$morphSightHas(MobEffect effect, CallbackInfoReturnable<Boolean> cir) {
		if (acmorph$synthetic(effect) != null) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "getEffect", at = @At("HEAD"), cancellable = true)
	private void acmorph$morphSightGet(MobEffect effect, CallbackInfoReturnable<MobEffectInstance> cir) {
		MobEffectInstance synthetic = acmorph$synthetic(effect);
		if (synthetic != null) {
			cir.setReturnValue(synthetic);
		}
	}

	private MobEffectInstance acmorph$synthetic(MobEffect effect) {
		LivingEntity self = (LivingEntity) (Object) this;
		// Non-player entities are never affected, and the level check limits the synthetic effects
		// to client-side queries.
		if (!self.m_9236_().m_5776_() || !(self instanceof Player player)) {
			return null;
		}
		// Each synthetic instance is returned only for its own effect; any other effect falls
		// through to null.
		if (effect == MobEffects.f_19611_ && MorphVision.hasNightVision(player)) {
			return ACMORPH_NIGHT_VISION;
		}
		if (effect == MobEffects.f_19610_ && MorphVision.isBlind(player)) {
			return ACMORPH_BLINDNESS;
		}
		return null;
	}
}

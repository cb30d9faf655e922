/*
 * Replaces two locals that WatcherModel.setupAnim stores in slots 11 and 12, right after each is
 * assigned. Both hooks read the same stride mix from ClientMorphData. Below one, they split
 * limbSwingAmount between walk and stride by the run amount times the mix, so the two parts add up
 * to limbSwingAmount.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.model.WatcherModel;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.talmetix.acmorph.client.ClientMorphData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Recomputes the watcher's walk and stride amounts from the morph's stride mix; a mix of
 * one or more keeps the original values.
 */
@Mixin(value = WatcherModel.class, remap = false)
public class WatcherModelMixin {

	private static final String SETUP_ANIM = "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/WatcherEntity;FFFFF)V";

	/**
	 * Index 11 must be the walk amount's local slot in the target method; if that method's locals
	 * change, this hook would rewrite a different variable.
	 */
	@ModifyVariable(method = SETUP_ANIM, at = @At("STORE"), index = 11)
	private float acmorph$walkPortion(float walkAmount, WatcherEntity entity, float limbSwing,
									  float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Both hooks derive the partial tick the same way, so walk and stride read matching mix
		// and run values.
		float partialTick = ageInTicks - entity.f_19797_;
		float mix = ClientMorphData.watcherStrideMix(entity, partialTick);
		if (mix >= 1.0F) {
			return walkAmount;
		}
		// Example: limbSwingAmount 0.8, run amount 0.5 and mix 0.5 give a walk of 0.8 * (1 - 0.25)
		// = 0.6, and the stride hook gives 0.8 * 0.25 = 0.2.
		return limbSwingAmount * (1.0F - entity.getRunAmount(partialTick) * mix);
	}

	@ModifyVariable(method = SETUP_ANIM, at = @At("STORE"), index = 12)
	private float acmorph$stridePortion(float strideAmount, WatcherEntity entity, float limbSwing,
										float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		float partialTick = ageInTicks - entity.f_19797_;
		float mix = ClientMorphData.watcherStrideMix(entity, partialTick);
		if (mix >= 1.0F) {
			return strideAmount;
		}
		// This is the complement of the walk portion, so at mix 0 the stride is zero and all swing
		// goes to walking.
		return limbSwingAmount * entity.getRunAmount(partialTick) * mix;
	}
}

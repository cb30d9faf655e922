/*
 * Sets a shared flag in GummyBearHeldRenderState at the start of the held-mob layer's renderEntity
 * and clears it when that method returns, so code run during the call can tell it is drawing the
 * mob a gummy bear holds.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.render.entity.layer.GummyBearHeldMobLayer;
import com.talmetix.acmorph.client.GummyBearHeldRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags the gummy bear's held-mob render in {@link GummyBearHeldRenderState} while it runs.
 */
@Mixin(value = GummyBearHeldMobLayer.class)
public class GummyBearHeldMobLayerMixin {

	/**
	 * HEAD runs before any of renderEntity's own code, so the flag is already set for everything
	 * it draws.
	 */
	@Inject(method = "renderEntity", at = @At("HEAD"), remap = false)
	private void acmorph$markHeldRenderStart(CallbackInfo ci) {
		GummyBearHeldRenderState.setRendering(true);
	}

	@Inject(method = "renderEntity", at = @At("RETURN"), remap = false)
	private void acmorph$markHeldRenderEnd(CallbackInfo ci) {
		GummyBearHeldRenderState.setRendering(false);
	}
}

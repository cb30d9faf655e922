/*
 * Gives NotorHologram first chance at every entity render in NotorRenderer's static
 * renderEntityInHologram. NotorHologram.render receives the entity, partial ticks, pose stack and
 * buffer; a true result means it drew the hologram itself, so the original method is cancelled.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.render.entity.NotorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talmetix.acmorph.client.NotorHologram;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link NotorHologram#render} take over the hologram render; the original is
 * skipped whenever it does.
 */
@Mixin(NotorRenderer.class)
public abstract class NotorRendererMixin {

	@Inject(method = "renderEntityInHologram", at = @At("HEAD"), cancellable = true, remap = false)
	private static <E extends Entity> void acmorph$universalHologram(E entityIn, double x, double y, double z,
	                                                                 float yaw, float partialTicks, PoseStack matrixStack,
	                                                                 MultiBufferSource bufferIn, int packedLight,
	                                                                 CallbackInfo ci) {
		// On false the original method runs unchanged with its own position, yaw and light
		// arguments, which this hook doesn't pass on.
		if (NotorHologram.render(entityIn, partialTicks, matrixStack, bufferIn)) {
			ci.cancel();
		}
	}
}

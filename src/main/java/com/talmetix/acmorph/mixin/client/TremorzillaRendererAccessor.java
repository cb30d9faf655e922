/*
 * Invoker interface: casting a TremorzillaRenderer to this type lets other code call its
 * renderBeam method directly with the entity, pose stack, buffer, partial ticks, yaw, pitch and
 * two left and right flags.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.render.entity.TremorzillaRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the tremorzilla renderer's beam rendering method.
 */
@Mixin(TremorzillaRenderer.class)
public interface TremorzillaRendererAccessor {

	/**
	 * remap = false makes the target name renderBeam be used as written.
	 */
	@Invoker(value = "renderBeam", remap = false)
	void acmorph$renderBeam(TremorzillaEntity entity, PoseStack poseStack, MultiBufferSource buffer, float partialTicks,
							float yaw, float pitch, boolean left, boolean right);
}

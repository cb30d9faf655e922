/*
 * Before each teletor render, compares the id of the teletor's weapon entity with the one seen on
 * its previous render. If it differs, the teletor's entry is removed from the renderer's lightning
 * map, which is keyed by the entity's UUID. The per-teletor ids live in a WeakHashMap on the
 * renderer instance.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.render.entity.TeletorRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexthe666.citadel.client.render.LightningRender;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops a teletor's lightning render when its weapon entity changes between frames.
 */
@Mixin(TeletorRenderer.class)
public abstract class TeletorRendererMixin {

	@Shadow(remap = false)
	private Map<UUID, LightningRender> lightningRenderMap;

	/**
	 * Weak keys let an entry go once its teletor object is otherwise unreachable.
	 */
	private final Map<TeletorEntity, Integer> acmorph$lastWeaponIds = new WeakHashMap<>();

	@Inject(method = "render(Lcom/github/alexmodguy/alexscaves/server/entity/living/TeletorEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At("HEAD"), remap = false)
	private void acmorph$dropBoltsOfAReplacedBlade(TeletorEntity entity, float entityYaw, float partialTicks,
	                                               PoseStack poseStack, MultiBufferSource buffer, int packedLight,
	                                               CallbackInfo ci) {
		Entity weapon = entity.getWeapon();
		// A missing weapon counts as -1, so gaining or losing a weapon also counts as a change.
		int weaponId = weapon == null ? -1 : weapon.m_19879_();
		// put returns the old value; null on a teletor's first render means nothing is removed
		// then. Comparing Integer with int unboxes, so the test compares values, not references.
		Integer previous = acmorph$lastWeaponIds.put(entity, weaponId);
		if (previous != null && previous != weaponId) {
			lightningRenderMap.remove(entity.m_20148_());
		}
	}
}

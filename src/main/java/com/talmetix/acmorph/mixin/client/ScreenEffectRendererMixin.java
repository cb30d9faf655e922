package com.talmetix.acmorph.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales the screen overlays up for forsaken morphs so they cover a 100 degree view at the
 * window's aspect ratio.
 *
 * <p>Also draws the in-wall overlay for the block at a digging corrodent's eyes in first
 * person.
 */
@Mixin(ScreenEffectRenderer.class)
public class ScreenEffectRendererMixin {

	/**
	 * A margin of 8% on top of the ratio of needed to covered half-tangent.
	 */
	private static final float OVERLAY_SCALE_MARGIN = 1.08F;
	private static final float OVERLAY_HALF_TANGENT = 2.0F;

	/**
	 * The body never runs. Mixin binds this to the target class's own static method.
	 */
	@Shadow
	private static void m_173296_(TextureAtlasSprite sprite, PoseStack poseStack) {
		throw new AssertionError("shadowed by acmorph");
	}

	/** Pushes a pose for the overlay adjustments; it is popped when the render returns. */
	@Inject(method = "renderScreenEffect", at = @At("HEAD"))
	private static void acmorph$morphOverlays(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
		// The push comes before the null check so the RETURN pop always has a matching push.
		poseStack.m_85836_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			return;
		}
		if (ClientMorphData.isForsaken(player.m_20148_())) {
			// The height is clamped to at least 1 so a zero-height window does not divide by zero.
			float aspect = (float) minecraft.m_91268_().m_85441_() / Math.max(1, minecraft.m_91268_().m_85442_());
			float neededHalfTangent = (float) Math.tan(Math.toRadians(100.0) * 0.5) * aspect;
			// At 16:9, tan(50°) * 1.778 = 2.119, / 2 * 1.08 gives about 1.14. At 4:3 the result is
			// 0.86, so it is held at 1.
			float scale = Math.max(1.0F, neededHalfTangent / OVERLAY_HALF_TANGENT * OVERLAY_SCALE_MARGIN);
			poseStack.m_85841_(scale, scale, 1.0F);
		}
		// This is drawn under the same pushed pose, so a forsaken scale applies to it too.
		if (minecraft.f_91066_.m_92176_().m_90612_() && MorphQuery.isCorrodentDigging(player)) {
			BlockPos eye = BlockPos.m_274446_(player.m_146892_());
			BlockState state = player.m_9236_().m_8055_(eye);
			if (state.m_60831_(player.m_9236_(), eye)) {
				m_173296_(minecraft.m_91289_().m_110907_().m_110882_(state), poseStack);
			}
		}
	}

	/**
	 * Pops the pose pushed at HEAD, keeping the caller's stack balanced.
	 */
	@Inject(method = "renderScreenEffect", at = @At("RETURN"))
	private static void acmorph$morphOverlaysEnd(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
		poseStack.m_85849_();
	}
}

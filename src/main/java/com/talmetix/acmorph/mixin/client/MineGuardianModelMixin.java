package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.model.MineGuardianModel;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.talmetix.acmorph.client.MineGuardianGaze;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For dummy guardians (negative entity ids), shifts the eye sideways by a wander offset
 * minus the camera's lateral offset, fading out as the scan progresses.
 */
@Mixin(value = MineGuardianModel.class, remap = false)
public class MineGuardianModelMixin {

	/**
	 * The full descriptor selects the typed setupAnim and not any overload taking a plain entity.
	 */
	private static final String SETUP_ANIM = "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/MineGuardianEntity;FFFFF)V";

	@Shadow
	private AdvancedModelBox eye;

	/**
	 * This runs at TAIL, so the shift adds to the eye pose the original setupAnim has already set.
	 */
	@Inject(method = SETUP_ANIM, at = @At("TAIL"))
	private void acmorph$dummyEyeLooksAround(MineGuardianEntity entity, float limbSwing, float limbSwingAmount,
											 float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
		// Only negative ids count as dummies. Real guardians keep the original eye.
		if (entity.m_19879_() >= 0) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		Entity look = mc.m_91288_();
		if (look == null || mc.f_91073_ == null) {
			return;
		}
		float now = mc.f_91073_.m_46467_() + mc.getPartialTick();
		Vec3 entityEye = entity.m_20299_(0.0F);
		boolean surfaced = !mc.f_91073_.m_6425_(BlockPos.m_274446_(entityEye)).m_205070_(FluidTags.f_13131_);
		float wander = MineGuardianGaze.wander(entity.m_19879_(), now, surfaced);
		Vec3 view = entity.m_20252_(0.0F);
		// The vertical component is dropped so only the horizontal direction feeds the dot
		// product.
		view = new Vec3(view.f_82479_, 0.0, view.f_82481_);
		float progress = entity.getScanProgress(ageInTicks - entity.f_19797_);
		float cameraOffset = acmorph$eyeOffsetX(look.m_20299_(0.0F), entityEye, view);
		// The (1 - progress) factor fades the shift, e.g. wander 0.3, offset 0.1 and progress 0.5
		// give (0.3 - 0.1) * 2 * 0.5 = +0.2. At progress 1 there is no shift.
		eye.rotationPointX += (wander - cameraOffset) * 2.0F * (1.0F - progress);
	}

	/**
	 * Signed square root of how far the flat view points along the horizontal axis
	 * perpendicular to the line from the tracked position to the entity's eye.
	 */
	private static float acmorph$eyeOffsetX(Vec3 tracked, Vec3 entityEye, Vec3 flatView) {
		// A quarter turn about Y turns the horizontal direction towards the eye into its
		// perpendicular.
		Vec3 sideways = new Vec3(entityEye.f_82479_ - tracked.f_82479_, 0.0, entityEye.f_82481_ - tracked.f_82481_)
				.m_82541_().m_82524_((float) (Math.PI / 2.0));
		double alignment = flatView.m_82526_(sideways);
		// The square root boosts small alignments and keeps the sign: 0.25 becomes 0.5, and -0.04
		// becomes -0.2.
		return (float) (Mth.m_14116_((float) Math.abs(alignment)) * Math.signum(alignment));
	}
}

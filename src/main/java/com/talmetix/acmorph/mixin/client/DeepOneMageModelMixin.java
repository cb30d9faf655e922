/*
 * Handles Deep One Mage entities with negative ids that have a dummy owner, exchanging per-owner
 * state with ClientMorphData keyed by the owner's UUID. During the spin animation, the body's yaw
 * is recorded every frame. In any other animation, the settle offset ClientMorphData returns is
 * added to the body's yaw.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.model.DeepOneMageModel;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;

import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For Deep One Mage morph dummies, records the body yaw while spinning and applies a settling
 * offset to the body afterwards.
 */
@Mixin(value = DeepOneMageModel.class, remap = false)
public class DeepOneMageModelMixin {

    private static final String SETUP_ANIM =
            "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/DeepOneMageEntity;FFFFF)V";

    @Shadow
    private AdvancedModelBox body;

    @Inject(method = SETUP_ANIM, at = @At("TAIL"))
    private void acmorph$settleWhirl(DeepOneMageEntity entity, float limbSwing, float limbSwingAmount,
                                     float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity.m_19879_() >= 0) return;
        UUID owner = ClientMorphData.getDummyOwner(entity.m_19879_());
        if (owner == null) return;

        // Returning right after recording keeps the settle offset off the body for the whole spin.
        if (entity.getAnimation() == DeepOneMageEntity.ANIMATION_SPIN) {
            ClientMorphData.recordDeepOneSpinBodyYaw(owner,
                    Mth.m_14177_(
                            (float) Math.toDegrees(this.body.rotateAngleY)));
            return;
        }

        // The offset comes back in degrees and is converted to radians before adding, since
        // rotateAngleY holds radians.
        float settleDegrees = ClientMorphData.deepOneSpinSettleOffset(owner,
                ageInTicks - entity.f_19797_);
        if (settleDegrees != 0.0F) {
            this.body.rotateAngleY += (float) Math.toRadians(settleDegrees);
        }
    }
}

/*
 * Adds a share of the look angles to the neck and head of Grottoceratops entities with negative
 * ids. This only happens while one of the two tail melee animations plays, and the additions run
 * after the original setupAnim, on top of the angles it set.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.model.GrottoceratopsModel;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For Grottoceratops morph dummies, adds part of the head yaw and pitch to the neck and head
 * during the tail melee animations so the head still follows the player's look.
 */
@Mixin(value = GrottoceratopsModel.class, remap = false)
public class GrottoceratopsModelMixin {

    private static final String SETUP_ANIM =
            "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/GrottoceratopsEntity;FFFFF)V";
    /**
     * 180 divided by pi, used to turn the degree inputs into radians.
     */
    private static final float DEGREES_PER_RADIAN = 57.295776f;

    @Shadow
    @Final
    private AdvancedModelBox neck;
    @Shadow
    @Final
    private AdvancedModelBox head;

    @Inject(method = SETUP_ANIM, at = @At("TAIL"))
    private void acmorph$freeMorphHeadDuringTailSwing(GrottoceratopsEntity entity, float limbSwing,
                                                      float limbSwingAmount, float ageInTicks,
                                                      float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity.m_19879_() >= 0) return;
        // Any other animation keeps the original pose.
        if (entity.getAnimation() != GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1
                && entity.getAnimation() != GrottoceratopsEntity.ANIMATION_MELEE_TAIL_2) {
            return;
        }
        float yawAmount = (netHeadYaw / DEGREES_PER_RADIAN);
        float pitchAmount = (headPitch / DEGREES_PER_RADIAN);

        // A netHeadYaw of 30 gives 0.524 rad, adding 0.157 to the neck and 0.209 to the head. A
        // headPitch of 20 gives 0.349 rad, adding 0.035 to the neck and 0.070 to the head.
        neck.rotateAngleX += pitchAmount * 0.1F;
        head.rotateAngleX += pitchAmount * 0.2F;
        neck.rotateAngleY += yawAmount * 0.3F;
        head.rotateAngleY += yawAmount * 0.4F;
    }
}

/*
 * Adjusts the eye positions a Caniac model computes, only for entities with negative ids, which
 * are the ids the client uses to look up dummy owners. After the original animation, it picks the
 * point the eyes should follow. It then measures vertical and sideways offsets toward both that
 * point and the camera entity's eye, and shifts both eye boxes by the difference. The owner comes
 * from ClientMorphData, and the followed point depends on whether that owner is the local player.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.model.CaniacModel;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-aims the eyes of Caniac morph dummies: for another player's dummy they follow a point along
 * that player's look direction, otherwise the camera position.
 */
@Mixin(value = CaniacModel.class, remap = false)
public class CaniacModelMixin {

    /**
     * Descriptor of the setupAnim overload that takes a CaniacEntity, written out because the
     * mixin is declared with remap off.
     */
    private static final String SETUP_ANIM =
            "setupAnim(Lcom/github/alexmodguy/alexscaves/server/entity/living/CaniacEntity;FFFFF)V";
    // how far along the owner's look direction the tracked point lies
    private static final double LOOK_TRACK_DISTANCE = 16.0;

    @Shadow
    private AdvancedModelBox left_Eye;
    @Shadow
    private AdvancedModelBox right_Eye;

    @Inject(method = SETUP_ANIM, at = @At("TAIL"))
    private void acmorph$dummyEyesTrackCamera(CaniacEntity entity, float limbSwing, float limbSwingAmount,
                                              float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Entities with a non-negative id keep the original eye placement.
        if (entity.m_19879_() >= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        Entity look = mc.m_91288_();
        // Without a camera entity there is no old offset to replace, so nothing changes.
        if (look == null) return;

        Vec3 entityEye = entity.m_20299_(0.0F);
        Vec3 view = entity.m_20252_(0.0F);
        // Only the horizontal part of the entity's view vector is kept for the sideways test.
        view = new Vec3(view.f_82479_, 0.0D, view.f_82481_);

        UUID ownerId = ClientMorphData.getDummyOwner(entity.m_19879_());
        // A missing owner id or missing level leaves owner null, which falls back to tracking the
        // camera.
        Player owner = ownerId != null && mc.f_91073_ != null
                ? mc.f_91073_.m_46003_(ownerId) : null;

        // Another player's dummy looks where that player looks; otherwise it looks at the camera.
        Vec3 tracked;
        // The local player's own dummy also takes the else branch and follows the camera.
        if (owner != null && mc.f_91074_ != null && owner != mc.f_91074_) {
            float pt = mc.getPartialTick();
            Vec3 eyeP = owner.m_20299_(pt);
            // The tracked point lies 16 blocks out along the owner's view, measured from the
            // owner's eye at the current partial tick.
            tracked = eyeP.m_82549_(owner.m_20252_(pt).m_82490_(LOOK_TRACK_DISTANCE));
        } else {
            tracked = mc.f_91063_.m_109153_().m_90583_();
        }

        // replace the offset aimed at the camera entity's eye with one aimed at the tracked point
        Vec3 camEntityEye = look.m_20299_(0.0F);
        float leftOldY = acmorph$eyeOffsetY(camEntityEye, entityEye);
        float leftNewY = acmorph$eyeOffsetY(tracked, entityEye);
        float leftOldX = acmorph$eyeOffsetX(camEntityEye, entityEye, view);
        float leftNewX = acmorph$eyeOffsetX(tracked, entityEye, view);
        // Both eyes receive the deltas computed for the left eye, so they always move together.
        left_Eye.rotationPointX += leftNewX - leftOldX;
        left_Eye.rotationPointY += leftNewY - leftOldY;
        right_Eye.rotationPointX += leftNewX - leftOldX;
        right_Eye.rotationPointY += leftNewY - leftOldY;
    }

    private static float acmorph$eyeOffsetY(Vec3 tracked, Vec3 entityEye) {
        // The height difference is clamped to -1..1, so an eye 3 blocks above the point gives 1
        // and one 0.4 below gives -0.4.
        return (float) Mth.m_14008_(
                entityEye.f_82480_ - tracked.f_82480_, -1.0D, 1.0D);
    }

    private static float acmorph$eyeOffsetX(Vec3 tracked, Vec3 entityEye, Vec3 flatView) {
        Vec3 sideways = new Vec3(entityEye.f_82479_ - tracked.f_82479_, 0.0D,
                entityEye.f_82481_ - tracked.f_82481_).m_82541_().m_82524_((float) (Math.PI / 2.0D));
        double alignment = flatView.m_82526_(sideways);
        // The result takes the alignment's sign, so points on opposite sides of the flattened view
        // shift the eyes in opposite directions.
        return (float) (Mth.m_14116_((float) Math.abs(alignment * 2.0D)) * Math.signum(alignment));
    }
}

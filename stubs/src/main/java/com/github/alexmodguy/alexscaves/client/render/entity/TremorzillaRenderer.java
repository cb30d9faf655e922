// Stand-in for the caves mod's TremorzillaRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.client.model.TremorzillaModel;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a tremorzilla, the rider it carries and its breath beam. Each frame it remembers where the
 * mouth of each tremorzilla it drew is (model space, not turned by the body yaw).
 */
public class TremorzillaRenderer extends LivingEntityRenderer<TremorzillaEntity, TremorzillaModel> {
    private static final ResourceLocation BEAM_TEXTURE =
            new ResourceLocation("alexscaves", "textures/entity/tremorzilla/tremorzilla_beam.png");
    private static final Map<Integer, Vec3> MOUTH_POSITIONS = new ConcurrentHashMap<>();

    public TremorzillaRenderer(EntityRendererProvider.Context context) {
        super(context, new TremorzillaModel(), 4.0F);
    }

    /** The mouth position recorded when the tremorzilla with this id was last drawn, or null. */
    public static Vec3 getMouthPositionFor(int entityId) {
        return MOUTH_POSITIONS.get(entityId);
    }

    /** render */
    @Override
    public void m_7392_(TremorzillaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // The living renderer poses the model; the mouth is read from that pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        Vec3 mouth = m_7200_().getMouthPosition(Vec3.f_82478_);
        MOUTH_POSITIONS.put(entity.m_19879_(), mouth);
        ClientProxy.renderRiders(entity, partialTicks, poseStack, buffer, packedLight);

        float charge = entity.getBeamProgress(partialTicks);
        Vec3 beamEnd = entity.getClientBeamEndPosition(partialTicks);
        if (charge <= 0.0F || beamEnd == null) {
            return;
        }
        Vec3 mouthInWorld = mouth.m_82524_((float) Math.PI - bodyYaw * ((float) Math.PI / 180.0F));
        Vec3 beam = beamEnd.m_82546_(entity.m_20318_(partialTicks).m_82549_(mouthInWorld));
        float length = (float) beam.m_82553_();
        poseStack.m_85836_();
        poseStack.m_85837_(mouthInWorld.f_82479_, mouthInWorld.f_82480_, mouthInWorld.f_82481_);
        renderBeam(entity, poseStack, buffer, partialTicks, charge * 1.5F, length, true, false);
        renderBeam(entity, poseStack, buffer, partialTicks, charge * 1.5F, length, false, false);
        poseStack.m_85849_();
    }

    /**
     * One pass of the beam: a quad up the pose's Y axis, width wide and length long. The inner pass
     * is narrower; the glow pass is fainter.
     */
    private void renderBeam(TremorzillaEntity entity, PoseStack poseStack, MultiBufferSource source,
                            float partialTicks, float width, float length, boolean inner, boolean glowSecondPass) {
        float half = (inner ? 0.5F : 1.0F) * width * 0.5F;
        int alpha = glowSecondPass ? 100 : 255;
        float scroll = (entity.f_19797_ + partialTicks) * 0.05F;
        VertexConsumer consumer = source.m_6299_(RenderType.m_110473_(BEAM_TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        consumer.m_252986_(matrix, -half, 0.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(0.0F, scroll)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix, half, 0.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(1.0F, scroll)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix, half, length, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(1.0F, scroll + length)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix, -half, length, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(0.0F, scroll + length)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }
}

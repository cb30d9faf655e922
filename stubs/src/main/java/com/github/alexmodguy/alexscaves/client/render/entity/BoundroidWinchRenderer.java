// Stand-in for the caves mod's BoundroidWinchRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the chain between a boundroid and its winch.
 */
public class BoundroidWinchRenderer {
    /** Length of one chain link in blocks. */
    private static final float LINK_LENGTH = 0.5F;

    /**
     * Draws a chain from the pose's origin along the given vector: one flat quad per link, at full
     * texture height.
     */
    public static void renderChain(Vec3 to, PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                   int packedOverlay) {
        double length = to.m_82553_();
        if (length <= 0.0D) {
            return;
        }
        Vec3 dir = to.m_82541_();
        int links = (int) Math.ceil(length / LINK_LENGTH);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float half = 0.1F;
        for (int i = 0; i < links; i++) {
            double from = i * LINK_LENGTH;
            double until = Math.min(length, (i + 1) * LINK_LENGTH);
            float x1 = (float) (dir.f_82479_ * from);
            float y1 = (float) (dir.f_82480_ * from);
            float z1 = (float) (dir.f_82481_ * from);
            float x2 = (float) (dir.f_82479_ * until);
            float y2 = (float) (dir.f_82480_ * until);
            float z2 = (float) (dir.f_82481_ * until);
            consumer.m_252986_(matrix, x1 - half, y1, z1).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F)
                    .m_86008_(packedOverlay).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix, x2 - half, y2, z2).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 1.0F)
                    .m_86008_(packedOverlay).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix, x2 + half, y2, z2).m_6122_(255, 255, 255, 255).m_7421_(0.1875F, 1.0F)
                    .m_86008_(packedOverlay).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix, x1 + half, y1, z1).m_6122_(255, 255, 255, 255).m_7421_(0.1875F, 0.0F)
                    .m_86008_(packedOverlay).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        }
    }
}

// Stand-in for the caves mod's GummyBearRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.client.render.entity.layer.GummyBearHeldMobLayer;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

/**
 * Draws a gummy bear, then its held mob layer: the mob it holds in its mouth. Its model poses
 * nothing here.
 */
public class GummyBearRenderer extends LivingEntityRenderer<GummyBearEntity, EntityModel<GummyBearEntity>> {
    private final GummyBearHeldMobLayer heldMobLayer = new GummyBearHeldMobLayer();

    public GummyBearRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() {
            @Override
            public void m_6973_(GummyBearEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                float netHeadYaw, float headPitch) {
            }

            @Override
            public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                float red, float green, float blue, float alpha) {
            }
        }, 0.5F);
    }

    /** render */
    @Override
    public void m_7392_(GummyBearEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        heldMobLayer.render(poseStack, buffer, packedLight, entity, partialTicks);
    }
}

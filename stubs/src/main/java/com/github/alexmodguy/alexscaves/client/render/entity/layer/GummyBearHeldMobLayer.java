// Stand-in for the caves mod's GummyBearHeldMobLayer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity.layer;

import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/**
 * The layer of the gummy bear renderer that draws the mob a gummy bear holds in its mouth.
 */
public class GummyBearHeldMobLayer {

    /** render: draws the held mob, if the bear holds one. */
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, GummyBearEntity bear,
                        float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        int heldId = bear.getHeldMobId();
        if (heldId == -1) {
            return;
        }
        Entity held = bear.m_9236_().m_6815_(heldId);
        if (held == null) {
            return;
        }
        poseStack.m_85836_();
        // In front of the bear's mouth.
        poseStack.m_85837_(0.0D, bear.m_20206_() * 0.6D, bear.m_20205_() * 0.6D);
        renderEntity(held, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** Draws the held entity through the entity render dispatcher. */
    private void renderEntity(Entity held, float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
                              int packedLight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }
        mc.m_91290_().m_114384_(held, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks, poseStack, buffer, packedLight);
    }
}

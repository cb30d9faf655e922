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

    /**
     * As a layer of the bear's renderer, after the bear: draws the mob its held mob id names in the
     * bear's level, if any (-1 for none).
     */
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, GummyBearEntity bear,
                       float partialTicks) {
        Entity held = bear.getHeldMobId() == -1 ? null : bear.m_9236_().m_6815_(bear.getHeldMobId());
        if (held != null) {
            renderEntity(held, partialTicks, poseStack, buffer, packedLight);
        }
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

// Stand-in for the caves mod's NotorRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.client.model.NotorModel;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;

/**
 * Draws a notor and, while it shows one, the hologram of the entity it scanned.
 */
public class NotorRenderer extends LivingEntityRenderer<NotorEntity, NotorModel> {

    public NotorRenderer(EntityRendererProvider.Context context) {
        super(context, new NotorModel(), 0.3F);
    }

    /** render */
    @Override
    public void m_7392_(NotorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        Entity hologram = entity.getHologramEntity();
        if (hologram != null && entity.showingHologram()) {
            poseStack.m_85836_();
            poseStack.m_85841_(1.0F, entity.getHologramProgress(partialTicks), 1.0F);
            renderEntityInHologram(hologram, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws an entity as a hologram at the given offset. The stand-in hands it to the entity render
     * dispatcher as it is.
     */
    public static <E extends Entity> void renderEntityInHologram(E entityIn, double x, double y, double z, float yaw,
                                                                 float partialTicks, PoseStack matrixStack,
                                                                 MultiBufferSource bufferIn, int packedLight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || entityIn == null) {
            return;
        }
        mc.m_91290_().m_114384_(entityIn, x, y, z, yaw, partialTicks, matrixStack, bufferIn, packedLight);
    }
}

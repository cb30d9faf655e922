// Stand-in for the caves mod's LuxtructosaurusRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.client.model.LuxtructosaurusModel;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a luxtructosaurus. Each frame it remembers where the mouth of each one it drew is (model
 * space, not turned by the body yaw).
 */
public class LuxtructosaurusRenderer extends LivingEntityRenderer<LuxtructosaurusEntity, LuxtructosaurusModel> {
    private static final Map<Integer, Vec3> MOUTH_POSITIONS = new ConcurrentHashMap<>();

    public LuxtructosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new LuxtructosaurusModel(), 4.0F);
    }

    /** The mouth position recorded when the luxtructosaurus with this id was last drawn, or null. */
    public static Vec3 getMouthPositionFor(int entityId) {
        return MOUTH_POSITIONS.get(entityId);
    }

    /** render */
    @Override
    public void m_7392_(LuxtructosaurusEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // The living renderer poses the model; the mouth is read from that pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        MOUTH_POSITIONS.put(entity.m_19879_(), m_7200_().getMouthPosition(Vec3.f_82478_));
    }
}

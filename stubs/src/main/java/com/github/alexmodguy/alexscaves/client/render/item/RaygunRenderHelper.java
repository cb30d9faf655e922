// Stand-in for the caves mod's RaygunRenderHelper (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the rays of a raygun an entity fires.
 */
public class RaygunRenderHelper {

    /**
     * Draws the rays of the entity's raygun from the given origin. The stand-in draws nothing.
     */
    public static void renderRaysFor(LivingEntity entity, Vec3 rayFrom, PoseStack poseStack,
                                     MultiBufferSource bufferSource, float partialTicks, boolean firstPerson,
                                     int handedness) {
    }
}

// Stand-in for the caves mod's MineGuardianAnchorRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MineGuardianAnchorEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a mine guardian's anchor and its chain. The stand-in draws nothing but keeps the chain as one
 * draw call, from where the anchor says it starts to where it says it ends, asked each frame.
 */
public class MineGuardianAnchorRenderer extends EntityRenderer<MineGuardianAnchorEntity> {

    public MineGuardianAnchorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** render */
    @Override
    public void m_7392_(MineGuardianAnchorEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        Vec3 from = entity.getChainFrom(partialTick);
        Vec3 to = entity.getChainTo(partialTick);
        Minecraft.m_91087_().f_91063_.drew(String.format(Locale.ROOT, "%s #%d, chain from %.2f %.2f %.2f to %.2f %.2f %.2f",
                entity.m_6095_(), entity.m_19879_(), from.f_82479_, from.f_82480_, from.f_82481_,
                to.f_82479_, to.f_82480_, to.f_82481_));
    }
}

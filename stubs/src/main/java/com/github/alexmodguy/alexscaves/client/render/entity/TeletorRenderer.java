// Stand-in for the caves mod's TeletorRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.client.model.TeletorModel;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexthe666.citadel.client.render.LightningBoltData;
import com.github.alexthe666.citadel.client.render.LightningRender;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * Draws a teletor and the two bolts from its helmet to the weapon it holds up; each teletor keeps
 * its own lightning render.
 */
public class TeletorRenderer extends LivingEntityRenderer<TeletorEntity, TeletorModel> {
    private Map<UUID, LightningRender> lightningRenderMap = new HashMap<>();

    public TeletorRenderer(EntityRendererProvider.Context context) {
        super(context, new TeletorModel(), 0.3F);
    }

    /** render */
    @Override
    public void m_7392_(TeletorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        Entity weapon = entity.getWeapon();
        if (weapon == null || !weapon.m_6084_()) {
            lightningRenderMap.remove(entity.m_20148_());
            return;
        }
        LightningRender lightning = lightningRenderMap.computeIfAbsent(entity.m_20148_(), k -> new LightningRender());
        Vec3 toVec = weapon.m_20318_(partialTicks).m_82520_(0.0D, weapon.m_20206_() * 0.5F, 0.0D);
        float distance = weapon.m_20270_(entity);
        int segments = Mth.m_14045_((int) distance + 2, 3, 30);
        float spread = Mth.m_14036_((10.0F - distance) / 10.0F * 0.2F, 0.01F, 0.2F);
        LightningBoltData.BoltRenderInfo blue = new LightningBoltData.BoltRenderInfo(0.0F, spread, 0.0F, 0.0F,
                new Vector4f(0.2F, 0.2F, 0.8F, 0.8F), 0.1F);
        LightningBoltData.BoltRenderInfo red = new LightningBoltData.BoltRenderInfo(0.0F, spread, 0.0F, 0.0F,
                new Vector4f(0.8F, 0.2F, 0.2F, 0.8F), 0.1F);
        lightning.update(entity, new LightningBoltData(blue, entity.getHelmetPosition(0), toVec, segments)
                .size(0.1F).lifespan(1).spawn(LightningBoltData.SpawnFunction.CONSECUTIVE)
                .fade(LightningBoltData.FadeFunction.NONE), partialTicks);
        lightning.update(weapon, new LightningBoltData(red, entity.getHelmetPosition(1), toVec, segments)
                .size(0.1F).lifespan(1).spawn(LightningBoltData.SpawnFunction.CONSECUTIVE)
                .fade(LightningBoltData.FadeFunction.NONE), partialTicks);
        lightning.render(partialTicks, poseStack, buffer);
    }
}

// Stand-in for the game's LivingEntityRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Draws a living entity through its model: posts RenderLivingEvent.Pre (a cancel skips the
 * entity), poses the model, then posts RenderLivingEvent.Post. Nothing is drawn; the draw line
 * names the outline colour of an entity the game shows glowing (its team colour).
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** model */
    protected M f_115290_;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** getModel */
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers,
                packedLight))) {
            return;
        }
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        Vec3 at = entity.m_20318_(partialTick);
        int outline = Minecraft.m_91087_().m_91314_(entity) ? entity.m_19876_() : -1;
        Minecraft.m_91087_().f_91063_.drew(String.format(Locale.ROOT, "%s #%d at %.2f %.2f %.2f, body yaw %.1f, head yaw %.1f, pitch %.1f",
                entity.m_6095_(), entity.m_19879_(), at.f_82479_, at.f_82480_, at.f_82481_, bodyYaw, headYaw, pitch)
                + (outline < 0 ? "" : String.format(", glowing %06X", outline)));
        f_115290_.f_102610_ = entity.m_6162_();
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTick, headYaw - bodyYaw, pitch);
        poseStack.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers,
                packedLight));
    }
}

// Stand-in for the game's EntityRenderDispatcher (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Finds each entity's renderer (players get the player renderer; other types the renderer made
 * from the provider registered for their type) and runs it.
 */
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private PlayerRenderer playerRenderer;
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher(Minecraft minecraft, Font font, EntityModelSet modelSet) {
        this.minecraft = minecraft;
        this.context = new EntityRendererProvider.Context(this, modelSet, font);
    }

    /** getRenderer: null when no renderer is registered for the entity's type. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof Player) {
            if (playerRenderer == null) {
                playerRenderer = new PlayerRenderer(context);
            }
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
        }
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            EntityRendererProvider<?> provider = EntityRenderers.provider(type);
            if (provider == null) {
                return null;
            }
            renderer = provider.m_174009_(context);
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** shouldRender: asks the entity's renderer; an entity with none is not drawn. */
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /** render: runs the entity's renderer at the given offset. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(x, y, z);
            renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
        } finally {
            poseStack.m_85849_();
        }
    }

    /** setRenderShadow */
    public void m_114468_(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    /** distanceToSqr from the main camera. */
    public double m_114471_(Entity entity) {
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        double dx = entity.m_20185_() - camera.f_82479_;
        double dy = entity.m_20186_() - camera.f_82480_;
        double dz = entity.m_20189_() - camera.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return minecraft.f_91063_.m_109153_().m_253121_();
    }
}

// Stand-in for the caves mod's ClientProxy (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client;

import com.github.alexmodguy.alexscaves.client.model.CaniacModel;
import com.github.alexmodguy.alexscaves.client.model.DeepOneMageModel;
import com.github.alexmodguy.alexscaves.client.model.ForsakenModel;
import com.github.alexmodguy.alexscaves.client.model.GrottoceratopsModel;
import com.github.alexmodguy.alexscaves.client.model.MineGuardianModel;
import com.github.alexmodguy.alexscaves.client.model.WatcherModel;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.CandicornChargeParticle;
import com.github.alexmodguy.alexscaves.client.particle.DinosaurTransformParticle;
import com.github.alexmodguy.alexscaves.client.particle.VoidBeingCloudParticle;
import com.github.alexmodguy.alexscaves.client.render.entity.GummyBearRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.LuxtructosaurusRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.NotorRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.TeletorRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.TremorzillaRenderer;
import com.github.alexmodguy.alexscaves.server.CommonProxy;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

/**
 * The caves mod's client side state.
 */
public class ClientProxy extends CommonProxy {
    /** The post effect that tints holograms. */
    public static final ResourceLocation HOLOGRAM_SHADER = new ResourceLocation("alexscaves", "shaders/post/hologram.json");

    /** Entities (by UUID) the caves mod draws itself this frame, so their own renderer skips them. */
    public static final Set<UUID> blockedEntityRenders = ConcurrentHashMap.newKeySet();

    /**
     * Gives the caves mod's entity types their renderers, as the mod does when the client sets up:
     * those with a renderer class here get it, every other creature a plain living renderer over its
     * model class (one that poses nothing where the stand-in has none). The host calls it once.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerRenderers() {
        Map<EntityType, EntityRendererProvider> own = Map.of(
                ACEntityRegistry.TREMORZILLA.get(), (EntityRendererProvider) TremorzillaRenderer::new,
                ACEntityRegistry.LUXTRUCTOSAURUS.get(), (EntityRendererProvider) LuxtructosaurusRenderer::new,
                ACEntityRegistry.NOTOR.get(), (EntityRendererProvider) NotorRenderer::new,
                ACEntityRegistry.TELETOR.get(), (EntityRendererProvider) TeletorRenderer::new,
                ACEntityRegistry.GUMMY_BEAR.get(), (EntityRendererProvider) GummyBearRenderer::new);
        Map<EntityType, Supplier<EntityModel<?>>> models = Map.of(
                ACEntityRegistry.CANIAC.get(), CaniacModel::new,
                ACEntityRegistry.DEEP_ONE_MAGE.get(), DeepOneMageModel::new,
                ACEntityRegistry.FORSAKEN.get(), ForsakenModel::new,
                ACEntityRegistry.GROTTOCERATOPS.get(), GrottoceratopsModel::new,
                ACEntityRegistry.MINE_GUARDIAN.get(), MineGuardianModel::new,
                ACEntityRegistry.WATCHER.get(), WatcherModel::new);
        for (Field field : ACEntityRegistry.class.getFields()) {
            if (!(field.getGenericType() instanceof ParameterizedType registered)
                    || !(registered.getActualTypeArguments()[0] instanceof ParameterizedType entityType)
                    || !(entityType.getActualTypeArguments()[0] instanceof Class<?> entityClass)
                    || !LivingEntity.class.isAssignableFrom(entityClass)) {
                continue;
            }
            EntityType type;
            try {
                type = (EntityType) ((RegistryObject<?>) field.get(null)).get();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Supplier<EntityModel<?>> model = models.getOrDefault(type, () -> new EntityModel<>() {
                @Override
                public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch) {
                }

                @Override
                public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                    float red, float green, float blue, float alpha) {
                }
            });
            EntityRenderers.m_174036_(type, own.getOrDefault(type,
                    context -> new LivingEntityRenderer(context, model.get(), 0.5F) { }));
        }
    }

    /**
     * Gives the particle engine the caves mod's particles that have their own class, and the forsaken's
     * spit (as the mod does when the client sets up). The host calls it once its client exists.
     */
    public static void registerParticles(ParticleEngine engine) {
        engine.register(ACParticleRegistry.CANDICORN_CHARGE.get(),
                (options, level, x, y, z, xd, yd, zd) -> new CandicornChargeParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.DINOSAUR_TRANSFORMATION_AMBER.get(),
                (options, level, x, y, z, xd, yd, zd) -> new DinosaurTransformParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.DINOSAUR_TRANSFORMATION_TECTONIC.get(),
                (options, level, x, y, z, xd, yd, zd) -> new DinosaurTransformParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.VOID_BEING_CLOUD.get(),
                (options, level, x, y, z, xd, yd, zd) -> new VoidBeingCloudParticle(level, x, y, z, xd, yd, zd));
        // A forsaken's spit: a drop that hangs where it is made (what follows its place is no motion: this
        // project passes -1, 0, 0) and lasts 60 ticks.
        engine.register(ACParticleRegistry.FORSAKEN_SPIT.get(),
                (options, level, x, y, z, xd, yd, zd) -> new Particle(level, x, y, z) {
                    {
                        f_107225_ = 60;
                    }
                });
    }
}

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
import com.github.alexmodguy.alexscaves.client.sound.BoundroidSound;
import com.github.alexmodguy.alexscaves.server.CommonProxy;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * The caves mod's client side state, and the client events it listens for.
 */
public class ClientProxy extends CommonProxy {
    /** The post effect that tints holograms. */
    public static final ResourceLocation HOLOGRAM_SHADER = new ResourceLocation("alexscaves", "shaders/post/hologram.json");

    /** Entities (by UUID) the caves mod draws itself this frame, so their own renderer skips them. */
    public static final Set<UUID> blockedEntityRenders = ConcurrentHashMap.newKeySet();

    /**
     * Gives the caves mod's entity types their renderers, as the mod does when the client sets up:
     * those with a renderer class here get it, every other creature a plain living renderer over its
     * model class (one that poses nothing where the stand-in has none); a mount's draws its riders
     * too. The host calls it once.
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
        // The mounts whose renderers draw the riders they carry (the tremorzilla's does too).
        Set<EntityType> mounts = Set.of(ACEntityRegistry.TREMORSAURUS.get(), ACEntityRegistry.ATLATITAN.get(),
                ACEntityRegistry.SUBTERRANODON.get(), ACEntityRegistry.CANDICORN.get());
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
            boolean mount = mounts.contains(type);
            EntityRenderers.m_174036_(type, own.getOrDefault(type,
                    context -> new LivingEntityRenderer(context, model.get(), 0.5F) {
                        @Override
                        public void m_7392_(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
                                            MultiBufferSource buffers, int packedLight) {
                            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
                            if (mount) {
                                renderRiders(entity, partialTick, poseStack, buffers, packedLight);
                            }
                        }
                    }));
        }
    }

    /**
     * A mount's renderer draws the riders it carries where they sit (but the camera's own entity in
     * first person, which the game never draws), and marks each as drawn, so its own render skips it.
     */
    public static void renderRiders(LivingEntity mount, float partialTick, PoseStack poseStack,
                                    MultiBufferSource buffers, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (Entity rider : mount.m_20197_()) {
            if (rider == minecraft.m_91288_() && minecraft.f_91066_.m_92176_().m_90612_()) {
                continue;
            }
            blockedEntityRenders.remove(rider.m_20148_());
            Vec3 seat = rider.m_20318_(partialTick).m_82546_(mount.m_20318_(partialTick));
            minecraft.m_91290_().m_114384_(rider, seat.f_82479_, seat.f_82480_, seat.f_82481_,
                    Mth.m_14179_(partialTick, rider.f_19859_, rider.m_146908_()), partialTick, poseStack, buffers,
                    packedLight);
            blockedEntityRenders.add(rider.m_20148_());
        }
    }

    /** An entity a mount drew this frame is skipped by its own render (once). */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (blockedEntityRenders.remove(event.getEntity().m_20148_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Gives the particle engine the caves mod's particles that have their own class, and the forsaken's
     * spit, the radgill's splash and the luxtructosaurus's spit (as the mod does when the client sets
     * up). The host calls it once its client exists.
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
        // A radgill's splash: a drop thrown off with the motion it is made with.
        engine.register(ACParticleRegistry.RADGILL_SPLASH.get(),
                (options, level, x, y, z, xd, yd, zd) -> new Particle(level, x, y, z, xd, yd, zd));
        // A luxtructosaurus's spit: a drop where it is made (what follows its place is no motion: this
        // project passes -1, 0, 0).
        engine.register(ACParticleRegistry.LUXTRUCTOSAURUS_SPIT.get(),
                (options, level, x, y, z, xd, yd, zd) -> new Particle(level, x, y, z) { });
    }

    /**
     * Each boundroid that comes into the client's level gets its chain sound, played by the client's
     * sound manager until the boundroid is gone. The host registers this class's listeners once.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ && event.getEntity() instanceof BoundroidEntity boundroid) {
            Minecraft.m_91087_().m_91106_().m_120367_(new BoundroidSound(boundroid));
        }
    }

    /**
     * Screen shake: each frame, the strongest shake of the entities that shake the screen
     * ({@link ShakesScreen}) within their shake distance of the camera's entity turns the camera's
     * yaw, pitch and roll each by a random offset of up to that many degrees either way (no falloff
     * with distance).
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Entity viewer = event.getCamera().m_90592_();
        Minecraft minecraft = Minecraft.m_91087_();
        if (viewer == null || minecraft.f_91073_ == null) {
            return;
        }
        float shake = 0.0F;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof ShakesScreen shaker && entity.m_20270_(viewer) <= shaker.getShakeDistance()) {
                shake = Math.max(shake, shaker.getScreenShakeAmount((float) event.getPartialTick()));
            }
        }
        if (shake > 0.0F) {
            RandomSource random = viewer.m_9236_().f_46441_;
            event.setYaw(event.getYaw() + (random.m_188501_() * 2.0F - 1.0F) * shake);
            event.setPitch(event.getPitch() + (random.m_188501_() * 2.0F - 1.0F) * shake);
            event.setRoll(event.getRoll() + (random.m_188501_() * 2.0F - 1.0F) * shake);
        }
    }
}

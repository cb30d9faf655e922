package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.VoidBeingCloudParticle;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.AlexsCavesMorph;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ClientEvents {

    private static final class SacrificeCloud {
        final List<Particle> particles = new ArrayList<>();
        final Level level;
        Particle cloud;
        Vec3 pos;
        int age;
        /**
         * Integer.MIN_VALUE means no anchor. It is the same value createCloudAnchor returns on
         * failure.
         */
        int anchorId = Integer.MIN_VALUE;
        /**
         * Ticks the cloud stays at full height before it starts to descend. It is raised to 250
         * when a player is their own victim.
         */
        int hoverTicks = 60;

        SacrificeCloud(Level level, Vec3 pos) {
            this.level = level;
            this.pos = pos;
        }
    }

    /**
     * Keyed by the morphed player's UUID, so each player has at most one sacrifice cloud at a
     * time.
     */
    private static final Map<UUID, SacrificeCloud> SACRIFICE_CLOUDS = new ConcurrentHashMap<>();
    private static Field cloudSpawnedExtrasField;
    private static boolean cloudFieldResolved;
    private static Field cloudSizeField;
    private static boolean cloudSizeFieldResolved;

    /**
     * The first pass spawns or moves clouds and the second sweeps them. The sweep keeps an entry
     * only under the same three conditions the first pass checks. If the two drift apart, a cloud
     * is torn down the tick after it spawns.
     */
    private static void updateSacrificeClouds(Level level) {

        for (UUID id : ClientMorphData.morphedPlayers()) {
            if (ClientMorphData.getRitualPose(id) != 3) continue;
            int victimId = ClientMorphData.getRitualVictim(id);
            Entity victim = victimId < 0 ? null : level.m_6815_(victimId);
            if (victim == null) continue;
            SacrificeCloud ensemble = SACRIFICE_CLOUDS.get(id);
            if (ensemble == null) {
                SacrificeCloud spawned = spawnSacrificeCloud(level, victim);
                if (victim instanceof Player victimPlayer && victimPlayer.m_20148_().equals(id)) spawned.hoverTicks = 250;
                SACRIFICE_CLOUDS.put(id, spawned);
            } else if (ensemble.level == level) {
                // The position is rebuilt every tick from the victim, so the cloud follows it
                // while the height eases down.
                ensemble.pos = new Vec3(victim.m_20185_(), victim.m_20186_() + cloudAbove(ensemble.age, ensemble.hoverTicks), victim.m_20189_());
                for (Particle p : ensemble.particles) p.m_107264_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_);
                ensemble.age++;
                // The anchor is kept on the victim so the tendrils aimed at the anchor's id stay
                // on the player.
                if (ensemble.anchorId != Integer.MIN_VALUE) {
                    Entity anchor = level.m_6815_(ensemble.anchorId);
                    if (anchor != null) {
                        anchor.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
                        anchor.m_146867_();
                    }
                }
            }
        }

        Iterator<Map.Entry<UUID, SacrificeCloud>> it = SACRIFICE_CLOUDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SacrificeCloud> entry = it.next();
            SacrificeCloud ensemble = entry.getValue();
            // Entries made in another level are dropped outright, without the disappear sound or
            // killing their particles.
            if (ensemble.level != level) {
                it.remove();
                continue;
            }
            UUID holder = entry.getKey();
            int victimId = ClientMorphData.getRitualVictim(holder);
            if (ClientMorphData.getRitualPose(holder) == 3 && victimId >= 0 && level.m_6815_(victimId) != null) continue;
            if (ensemble.cloud != null && ensemble.cloud.m_107276_())
                level.m_7785_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_, ACSoundRegistry.DARK_CLOUD_DISAPPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
            for (Particle p : ensemble.particles) if (p.m_107276_()) p.m_107274_();
            if (ensemble.anchorId != Integer.MIN_VALUE && level instanceof ClientLevel clientLevel && clientLevel.m_6815_(ensemble.anchorId) != null)
                clientLevel.m_171642_(ensemble.anchorId, Entity.RemovalReason.DISCARDED);
            it.remove();
        }
    }
    /**
     * Holds at 4.0 blocks until hoverTicks, then cosine-eases to 0.25 over 40 ticks. With
     * hoverTicks 60 and age 80, t is 0.5, eased is 0.5 and the height is 4 - 0.5 * 3.75 = 2.125.
     * From age 100 on it stays 0.25.
     */
    private static double cloudAbove(int age, int hoverTicks) {
        if (age <= hoverTicks) return 4.0;
        double t = Math.min(1.0, (age - hoverTicks) / 40.0);
        double eased = 0.5 - 0.5 * Math.cos(t * Math.PI);
        return 4.0 - eased * (4.0 - 0.25);
    }
    private static SacrificeCloud spawnSacrificeCloud(Level level, Entity victim) {
        double x = victim.m_20185_();
        double y = victim.m_20186_() + 4.0;
        double z = victim.m_20189_();
        SacrificeCloud ensemble = new SacrificeCloud(level, new Vec3(x, y, z));
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        int targetId = victim.m_19879_();
        // For a player victim, the cloud and tendrils target an anchor entity's id when one can be
        // made. Otherwise they target the victim directly.
        if (victim instanceof Player && level instanceof ClientLevel clientLevel) {
            int anchorId = createCloudAnchor(clientLevel, victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
            if (anchorId != Integer.MIN_VALUE) {
                ensemble.anchorId = anchorId;
                targetId = anchorId;
            }
        }
        // 5 to 8 tendrils. The same count goes to the cloud and sets the tendril loop below.
        int tendrils = 5 + level.f_46441_.m_188503_(4);
        Particle cloud = engine.m_107370_(ACParticleRegistry.VOID_BEING_CLOUD.get(), x, y, z, 1.0, targetId, tendrils);
        if (cloud == null) return ensemble;
        ensemble.cloud = cloud;
        ensemble.particles.add(cloud);
        // Eyes and tendrils are only spawned here when the cloud's own extras could be switched off.
        if (!suppressCloudExtras(cloud)) return ensemble;
        level.m_7785_(x, y, z, ACSoundRegistry.DARK_CLOUD_APPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
        int circleOffset = level.f_46441_.m_188503_(360);
        int eyes = 3 + level.f_46441_.m_188503_(2);
        for (int j = 0; j < eyes; ++j) {
            // The eye radius runs from 1.1 to 2.64, because (0.5 to 1.2) is multiplied by 2.2.
            Vec3 spread = new Vec3((0.5F + level.f_46441_.m_188501_() * 0.7F) * 2.0F * 1.1F, 0.0, 0.0).m_82524_((float) (circleOffset + (float) j / eyes * 180.0F * 0.017453292519943295));
            Particle eye = engine.m_107370_(ACParticleRegistry.VOID_BEING_EYE.get(), x, y, z, spread.f_82479_, spread.f_82481_, 0.0);
            if (eye != null) ensemble.particles.add(eye);
        }
        for (int j = 0; j < tendrils; ++j) {
            // Integer division staggers the latch times. With 5 tendrils they are 12, 24, ... 60.
            // With 8 they are 7, 14, ... 56.
            int latchBy = 60 / tendrils * (j + 1);
            Particle tendril = engine.m_107370_(ACParticleRegistry.VOID_BEING_TENDRIL.get(), x, y, z, targetId, latchBy, 0.0);
            if (tendril != null) ensemble.particles.add(tendril);
        }
        return ensemble;
    }
    /**
     * The field lookup runs once whether or not it succeeds, so the warning is logged at most
     * once. This returns true only when the flag was actually set.
     */
    private static boolean suppressCloudExtras(Particle cloud) {
        if (!cloudFieldResolved) {
            cloudFieldResolved = true;
            try {
                cloudSpawnedExtrasField = VoidBeingCloudParticle.class.getDeclaredField("spawnedExtras");
                cloudSpawnedExtrasField.setAccessible(true);
            } catch (Throwable t) {
                AlexsCavesMorph.LOGGER.warn("Could not access the void cloud's spawnedExtras; its eyes/tendrils will be untracked.", t);
            }
        }
        if (cloudSpawnedExtrasField == null || !(cloud instanceof VoidBeingCloudParticle)) return false;
        try {
            cloudSpawnedExtrasField.setBoolean(cloud, true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * Same one-time lookup as suppressCloudExtras. Any failure leaves the cloud at its current
     * size. The factor multiplies the current size, so calling this twice compounds.
     */
    private static void scaleCloud(Particle cloud, float factor) {
        if (!cloudSizeFieldResolved) {
            cloudSizeFieldResolved = true;
            try {
                cloudSizeField = VoidBeingCloudParticle.class.getDeclaredField("size");
                cloudSizeField.setAccessible(true);
            } catch (Throwable t) {
                AlexsCavesMorph.LOGGER.warn("Could not access the void cloud's size; morph cloud won't be enlarged.", t);
            }
        }
        if (cloudSizeField == null || !(cloud instanceof VoidBeingCloudParticle)) return;
        try {
            cloudSizeField.setFloat(cloud, cloudSizeField.getFloat(cloud) * factor);
        } catch (Throwable ignored) {
        }
    }
    private static void spawnSmashDebris(Level level, Player player, ForsakenEntity dummy) {
        // The smash point is 3.5 blocks ahead of the player, turned by the dummy's body yaw.
        Vec3 smashPos = player.m_20182_().m_82549_(new Vec3(0.0, 0.0, 3.5).m_82524_((float) (-Math.toRadians(dummy.f_20883_))));
        float radius = 1.4F;
        // 20 to 31 particles. The count is a float, so i / particleCount below divides as floats
        // and the particles spread evenly around 360 degrees.
        float particleCount = 20 + level.f_46441_.m_188503_(12);
        for (int i = 0; i < particleCount; ++i) {
            double motionX = (level.f_46441_.m_188501_() - 0.5F) * 0.7;
            double motionY = level.f_46441_.m_188501_() * 0.7 + 1.7999999523162842;
            double motionZ = (level.f_46441_.m_188501_() - 0.5F) * 0.7;
            float angle = 0.017453292F * (dummy.f_20883_ + i / particleCount * 360.0F);
            double extraX = radius * Mth.m_14031_((float) (Math.PI + angle));
            double extraY = 1.2000000476837158;
            double extraZ = radius * Mth.m_14089_(angle);
            // The ground search starts from floored coordinates 2 blocks above the raised particle
            // height.
            BlockPos ground = BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, new Vec3(Mth.m_14107_(smashPos.f_82479_ + extraX), Mth.m_14107_(smashPos.f_82480_ + extraY) + 2, Mth.m_14107_(smashPos.f_82481_ + extraZ))));
            BlockState groundState = level.m_8055_(ground);
            if (groundState.m_280296_()) level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, groundState), true, smashPos.f_82479_ + extraX, ground.m_123342_() + extraY, smashPos.f_82481_ + extraZ, motionX, motionY, motionZ);
        }
    }
    private static void spawnSonarWave(Level level, Player player, ForsakenEntity dummy, boolean blast) {
        double x = player.m_20185_();
        double y = player.m_20188_();
        double z = player.m_20189_();
        // Without a mouth point the wave starts at the player's eye height.
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), Vec3.f_82478_);
        if (mouth != null) {
            Vec3 translate = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
            x = player.m_20185_() + translate.f_82479_;
            y = player.m_20186_() + translate.f_82480_;
            z = player.m_20189_() + translate.f_82481_;
        }
        if (blast) level.m_6485_(ACParticleRegistry.FORSAKEN_SONAR_LARGE.get(), true, x, y, z, -1.0, 90.0, 0.0);
        else level.m_6485_(ACParticleRegistry.FORSAKEN_SONAR.get(), true, x, y, z, -1.0, -player.m_146909_(), player.m_6080_());
    }
    /**
     * The grabbed entity is only pulled between pickup ticks 10 and 38 inclusive, and the local
     * player is never moved. Each call covers a third of the remaining distance, so it eases in: 3
     * blocks away becomes 2 blocks.
     */
    private static void pinGrabbedMob(Level level, Player player, UUID id) {
        int grabbedId = ClientMorphData.getGrabbedId(id);
        if (grabbedId < 0) return;
        // pickup[0] equal to 1 selects the left hand, and pickup[1] is the pickup tick.
        int[] pickup = ClientMorphData.getPickupState(id);
        if (pickup == null) return;
        int tick = pickup[1];
        if (tick < 10 || tick > 38) return;
        Entity grabbed = level.m_6815_(grabbedId);
        if (grabbed == null || grabbed == Minecraft.m_91087_().f_91074_) return;
        boolean left = pickup[0] == 1;
        Vec3 hand = pickupHand(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_6080_(), left, tick);
        Vec3 pos = grabbed.m_20182_();
        Vec3 step = hand.m_82546_(pos).m_82490_(0.33);
        grabbed.m_6034_(pos.f_82479_ + step.f_82479_, pos.f_82480_ + step.f_82480_, pos.f_82481_ + step.f_82481_);
    }
    /**
     * The hand offset changes with the tick phase. side mirrors the x offset between hands, and
     * the offset is then turned by the negated yaw in radians.
     */
    private static Vec3 pickupHand(double baseX, double baseY, double baseZ, float yawDeg, boolean left, int tick) {
        float side = left ? 1.0F : -1.0F;
        Vec3 hand;
        if (tick <= 10) hand = new Vec3(0.0, 0.0, 4.0);
        else if (tick <= 15) hand = new Vec3(0.0, 1.0, 3.7);
        else if (tick <= 25) hand = new Vec3(side * 2.75, 4.65, 1.9);
        else hand = new Vec3(side * 1.2, 3.15, 2.4);
        hand = hand.m_82524_(-yawDeg * 0.017453292F);
        return new Vec3(baseX + hand.f_82479_, baseY + hand.f_82480_, baseZ + hand.f_82481_);
    }

    /**
     * Anchor ids start at -100000 and only decrease.
     */
    private static int morphCloudAnchorId = -100000;

    private static final class MorphCloud {
        final int anchorId;
        final Vec3 pos;
        final List<Particle> particles = new ArrayList<>();
        Particle cloud;
        int ticksLeft;
        /**
         * The summon effect waits until shouldRenderMorph reports true, then plays once.
         */
        boolean summonEffectPending = true;

        MorphCloud(int anchorId, Vec3 pos, int ticksLeft) {
            this.anchorId = anchorId;
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final Map<UUID, MorphCloud> MORPH_CLOUDS = new ConcurrentHashMap<>();
    private static final float CLOSED_EYE_OVERLAY_Z = 500.0F;

    /**
     * Any earlier cloud for this player is ended first, so a repeat call replaces the cloud rather
     * than stacking another.
     */
    public static void spawnMorphCloud(UUID playerId) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Player player = level.m_46003_(playerId);
        if (player == null) return;
        removeMorphCloud(level, playerId);

        ClientMorphData.delayMorphReveal(playerId);
        double x = player.m_20185_();
        double y = player.m_20186_() + 1.0;
        double z = player.m_20189_();
        int id = createCloudAnchor(level, x, y, z);
        if (id == Integer.MIN_VALUE) return;

        // The cloud lasts 70 updates unless its anchor disappears first.
        MorphCloud ensemble = new MorphCloud(id, new Vec3(x, y, z), 70);
        ParticleEngine engine = mc.f_91061_;

        int tendrils = 5 + level.f_46441_.m_188503_(4);
        Particle cloud = engine.m_107370_(ACParticleRegistry.VOID_BEING_CLOUD.get(), x, y, z, 1.0, id, tendrils);
        // Without a cloud the anchor is discarded at once, so no invisible entity is left behind.
        if (cloud == null) {
            level.m_171642_(id, Entity.RemovalReason.DISCARDED);
            return;
        }
        scaleCloud(cloud, 1.3F);
        ensemble.cloud = cloud;
        ensemble.particles.add(cloud);

        // Morph clouds get tendrils only, never eyes.
        if (suppressCloudExtras(cloud)) {
            level.m_7785_(x, y, z, ACSoundRegistry.DARK_CLOUD_APPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
            for (int j = 0; j < tendrils; ++j) {
                int latchBy = 60 / tendrils * (j + 1);
                Particle tendril = engine.m_107370_(ACParticleRegistry.VOID_BEING_TENDRIL.get(), x, y, z, id, latchBy, 0.0);
                if (tendril != null) ensemble.particles.add(tendril);
            }
        }

        MORPH_CLOUDS.put(playerId, ensemble);
    }

    // Client-only anchor entities take negative ids so they never clash with server entity ids.
    private static synchronized int nextMorphCloudAnchorId() {
        return morphCloudAnchorId--;
    }

    /**
     * Returns Integer.MIN_VALUE when the entity can't be made. The same id is set on the entity
     * and used to add it, so lookups by anchorId find it.
     */
    private static int createCloudAnchor(ClientLevel level, double x, double y, double z) {
        VesperEntity anchor;
        try {
            anchor = ACEntityRegistry.VESPER.get().m_20615_(level);
        } catch (Throwable t) {
            return Integer.MIN_VALUE;
        }
        if (anchor == null) return Integer.MIN_VALUE;
        int id = nextMorphCloudAnchorId();
        anchor.m_20234_(id);
        anchor.m_6842_(true);
        anchor.m_21557_(true);
        anchor.m_20225_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        anchor.f_19794_ = true;
        anchor.m_6034_(x, y, z);
        anchor.m_146867_();
        level.m_104627_(id, anchor);
        return id;
    }

    private static void playMorphSummonEffect(ClientLevel level, Player player) {
        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.UNDERZEALOT_TRANSFORMATION.get(), SoundSource.BLOCKS, 4.0F, 1.0F, false);
        int puffs = 14 + level.f_46441_.m_188503_(8);
        double width = player.m_20205_() * 1.6;
        double height = player.m_20206_();
        for (int i = 0; i < puffs; ++i) {
            level.m_7106_(ACParticleRegistry.UNDERZEALOT_EXPLOSION.get(),
                    player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * width,
                    player.m_20186_() + level.f_46441_.m_188500_() * height,
                    player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * width, 0.0, 0.0, 0.0);
        }
    }

    private static void updateMorphClouds(Level level) {
        if (MORPH_CLOUDS.isEmpty() || !(level instanceof ClientLevel clientLevel)) return;
        Iterator<Map.Entry<UUID, MorphCloud>> it = MORPH_CLOUDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, MorphCloud> entry = it.next();
            UUID playerId = entry.getKey();
            MorphCloud ensemble = entry.getValue();
            if (ensemble.summonEffectPending && ClientMorphData.shouldRenderMorph(playerId)) {
                Player player = clientLevel.m_46003_(playerId);
                if (player != null) playMorphSummonEffect(clientLevel, player);
                ensemble.summonEffectPending = false;
            }
            Entity anchor = clientLevel.m_6815_(ensemble.anchorId);
            // The countdown only decrements while the anchor exists, because of short-circuit
            // evaluation. A missing anchor ends the cloud immediately.
            if (anchor == null || --ensemble.ticksLeft <= 0) {
                endMorphCloud(clientLevel, ensemble);
                it.remove();
            }
        }
    }

    private static void endMorphCloud(ClientLevel level, MorphCloud ensemble) {
        // The disappear sound plays only if the cloud particle is still alive, and the anchor is
        // discarded only if it is still present.
        if (ensemble.cloud != null && ensemble.cloud.m_107276_())
            level.m_7785_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_,
                    ACSoundRegistry.DARK_CLOUD_DISAPPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
        for (Particle p : ensemble.particles) if (p.m_107276_()) p.m_107274_();
        if (level.m_6815_(ensemble.anchorId) != null)
            level.m_171642_(ensemble.anchorId, Entity.RemovalReason.DISCARDED);
    }

    /**
     * Does nothing when the player has no morph cloud.
     */
    private static void removeMorphCloud(ClientLevel level, UUID playerId) {
        MorphCloud existing = MORPH_CLOUDS.remove(playerId);
        if (existing != null) endMorphCloud(level, existing);
    }

}

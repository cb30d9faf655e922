package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.LicowitchCastRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public final class ClientEvents {

    private static final Map<UUID, Matrix4f> FORSAKEN_HEAD_POSE = new ConcurrentHashMap<>();

    private static final Map<UUID, float[]> MORPH_YAW_DRAWN = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> LEAP_CROUCH_TICK = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> VALLUMRAPTOR_WAKE_TURN = new ConcurrentHashMap<>();

    private static final class Drool {
        final Particle particle;
        final Vec3 localOffset;
        Vec3 lastPos;

        Drool(Particle particle, Vec3 localOffset, Vec3 lastPos) {
            this.particle = particle;
            this.localOffset = localOffset;
            this.lastPos = lastPos;
        }
    }

    private static final Map<UUID, List<Drool>> DROOL = new ConcurrentHashMap<>();

    private static void spawnDrool(Level level, Player player, ForsakenEntity dummy) {
        RandomSource rand = player.m_217043_();
        // Random point on either side of the mouth. The offset is stored body-aligned and
        // re-rotated by the current body yaw every frame in updateDroolBlob.
        Vec3 localOffset = new Vec3(rand.m_188499_() ? 0.30 : -0.30, 0.0, rand.m_188501_() * 0.7 - 0.2);
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), localOffset);
        if (mouth == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // This is a squared distance: blobs are only spawned within 32 blocks of the camera.
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(player.m_20182_()) > 1024.0) return;
        // World position via the body yaw (the Forsaken mesh faces -Z).
        Vec3 off = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
        double x = player.m_20185_() + off.f_82479_;
        double y = player.m_20186_() + off.f_82480_;
        double z = player.m_20189_() + off.f_82481_;
        Particle p = mc.f_91061_.m_107370_((ParticleOptions) ACParticleRegistry.FORSAKEN_SPIT.get(),
                x, y, z, -1.0, 0.0, 0.0);
        // Creating the particle can return null; only created particles are tracked.
        if (p != null) {
            DROOL.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                    .add(new Drool(p, localOffset, new Vec3(x, y, z)));
        }
    }

    private static void updateMorphDrool(Level level) {
        // Drop per-player entries of anyone no longer in the matching morph.
        FORSAKEN_HEAD_POSE.keySet().removeIf(id -> !ClientMorphData.isForsaken(id));
        LEAP_CROUCH_TICK.keySet().removeIf(id -> !ClientMorphData.isForsaken(id));
        MORPH_YAW_DRAWN.keySet().removeIf(id -> !ClientMorphData.isMorphed(id));
        VALLUMRAPTOR_WAKE_TURN.keySet().removeIf(id -> !ClientMorphData.isMorphed(id));
        // Re-anchor each live drool blob to the mouth along the current body yaw, and
        // drop it once its morph ends.
        java.util.Iterator<Map.Entry<UUID, List<Drool>>> casters = DROOL.entrySet().iterator();
        while (casters.hasNext()) {
            Map.Entry<UUID, List<Drool>> e = casters.next();
            Player player = level.m_46003_(e.getKey());
            // A player missing from this level counts as not Forsaken, so their blobs are dropped.
            boolean forsaken = player != null && ClientMorphData.isForsaken(e.getKey());
            ForsakenEntity dummy = ClientMorphData.peekForsaken(e.getKey());
            e.getValue().removeIf(drool -> !updateDroolBlob(player, forsaken, dummy, drool));
            // Empty lists are removed so the map only holds casters with live blobs.
            if (e.getValue().isEmpty()) casters.remove();
        }
    }

    /**
     * Re-anchor one drool blob to the caster's live mouth and decide whether it
     * stays tracked. Returns {@code true} to keep the blob, {@code false} to drop it
     * (particle dead, player gone, morph ended, or the blob moved on its own).
     */
    private static boolean updateDroolBlob(Player player, boolean forsaken, ForsakenEntity dummy, Drool drool) {
        if (!drool.particle.m_107276_() || player == null || !forsaken) return false;
        AABB box = drool.particle.m_107277_();
        // Horizontal centre and bottom of the particle box, which is the point set by the last
        // move.
        Vec3 driftBase = new Vec3((box.f_82288_ + box.f_82291_) / 2.0, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2.0);
        // Once the particle has moved away from where it was last pinned, let it go.
        if (driftBase.m_82557_(drool.lastPos) > 1.0E-6) return false;
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), drool.localOffset);
        // With no dummy or no mouth point the blob is kept but not moved. lastPos stays the same,
        // so it still passes the drift check next frame.
        if (dummy == null || mouth == null) return true;
        Vec3 off = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
        double x = player.m_20185_() + off.f_82479_;
        double y = player.m_20186_() + off.f_82480_;
        double z = player.m_20189_() + off.f_82481_;
        drool.particle.m_107264_(x, y, z);
        // The drift check on the next frame compares against this pinned position.
        drool.lastPos = new Vec3(x, y, z);
        return true;
    }

    /**
     * Darkness FX around a Forsaken dummy: randomly either underzealot magic
     * drawn toward the dummy or a vanilla particle.
     */
    private static void spawnDarknessParticles(Level level, ForsakenEntity dummy) {
        if (level.f_46441_.m_188499_()) {
            // The last three arguments pass the dummy's eye position instead of a speed; that is
            // the point the magic is drawn toward.
            level.m_7106_((ParticleOptions) ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                    dummy.m_20208_(1.0D), dummy.m_20187_(), dummy.m_20262_(1.0D),
                    dummy.m_20185_(), dummy.m_20188_(), dummy.m_20189_());
        } else {
            level.m_7106_(ParticleTypes.f_123762_,
                    dummy.m_20208_(1.0D), dummy.m_20187_(), dummy.m_20262_(1.0D),
                    0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Block-breaking particles of the block at the player's feet (or just below
     * them) burst around the player's body.
     */
    private static void spawnTunnelParticles(Level level, Player player) {
        BlockPos blockPos = player.m_20183_();
        BlockState state = level.m_8055_(blockPos);
        // Falls back to the block 0.2 below the bottom of the player's box when the block at the
        // feet position isn't solid.
        if (!state.m_280296_()) {
            blockPos = BlockPos.m_274561_(
                    player.m_20185_(),
                    player.m_20191_().f_82289_ - 0.2D,
                    player.m_20189_());
            state = level.m_8055_(blockPos);
        }
        if (!state.m_280296_()) return;
        for (int i = 0; i < 3; i++) {
            level.m_6493_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    true,
                    player.m_20208_(0.8D),
                    player.m_20186_(),
                    player.m_20262_(0.8D),
                    level.f_46441_.m_188501_() - 0.5F,
                    level.f_46441_.m_188501_() + 0.5F,
                    level.f_46441_.m_188501_() - 0.5F);
        }
    }

    // Burrow FX: block-breaking particles of the block just under the dummy's feet.
    private static void spawnBurrowParticles(Level level, Mob dummy) {
        BlockPos blockPos = BlockPos.m_274561_(
                dummy.m_20185_(),
                dummy.m_20186_() - 0.2D,
                dummy.m_20189_());
        BlockState state = level.m_8055_(blockPos);
        if (!state.m_280296_()) return;
        for (int i = 0; i < 3; i++) {
            level.m_6493_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    true,
                    dummy.m_20208_(0.8D),
                    dummy.m_20186_(),
                    dummy.m_20262_(0.8D),
                    level.f_46441_.m_188501_() - 0.5F,
                    level.f_46441_.m_188501_() + 0.5F,
                    level.f_46441_.m_188501_() - 0.5F);
        }
    }

    // Corrodent dig FX: a looping dig sound while digging, and a burst on each
    // dig state transition.
    private static final Map<UUID, Boolean> CORRODENT_WAS_DIGGING = new ConcurrentHashMap<>();
    private static final Map<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound> CORRODENT_DIG_LOOPS =
            new ConcurrentHashMap<>();

    private static void updateCorrodentDigEffects(Minecraft mc, Level level, Player player,
                                                  CorrodentEntity dummy, UUID playerId, boolean digging) {
        // put returns the previous state. The first tick for a player has none, so it never
        // bursts.
        Boolean was = CORRODENT_WAS_DIGGING.put(playerId, digging);
        // Burst only when digging starts or stops.
        if (was != null && was != digging && dummy != null) {
            spawnCorrodentDigBurst(level, player, dummy);
        }
        com.github.alexmodguy.alexscaves.client.sound.CorrodentSound loop = CORRODENT_DIG_LOOPS.get(playerId);
        if (digging && dummy != null) {
            // A new loop is started when none exists, when the old one has stopped, or when it
            // follows a different dummy instance.
            if (loop == null || loop.m_7801_() || !loop.isSameEntity(dummy)) {
                loop = new com.github.alexmodguy.alexscaves.client.sound.CorrodentSound(dummy);
                CORRODENT_DIG_LOOPS.put(playerId, loop);
                mc.m_91106_().m_120367_(loop);
            }
        } else if (loop != null) {
            mc.m_91106_().m_120399_(loop);
            CORRODENT_DIG_LOOPS.remove(playerId);
        }
    }

    private static void sweepCorrodentDigEffects(Minecraft mc) {
        Iterator<Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound>> it =
                CORRODENT_DIG_LOOPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound> e = it.next();
            if (ClientMorphData.getType(e.getKey()) != MorphType.CORRODENT
                    || !ClientMorphData.isCorrodentDigging(e.getKey())) {
                mc.m_91106_().m_120399_(e.getValue());
                it.remove();
            }
        }
        // Dig state is dropped only when the morph type changes, so start/stop bursts keep working
        // across separate dig sessions.
        CORRODENT_WAS_DIGGING.keySet().removeIf(id -> ClientMorphData.getType(id) != MorphType.CORRODENT);
    }

    // Gum Worm dig loop sound, keyed by player.
    private static final Map<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound> GUM_WORM_DIG_LOOPS =
            new ConcurrentHashMap<>();

    private static void updateGumWormDigEffects(Minecraft mc, com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity dummy,
                                                UUID playerId) {
        com.github.alexmodguy.alexscaves.client.sound.GumWormSound loop = GUM_WORM_DIG_LOOPS.get(playerId);
        // A missing dummy never stops the loop here; only sweepGumWormDigEffects stops it, when
        // the morph type changes.
        if (dummy != null) {
            if (loop == null || loop.m_7801_() || !loop.isSameEntity(dummy)) {
                loop = new com.github.alexmodguy.alexscaves.client.sound.GumWormSound(dummy);
                GUM_WORM_DIG_LOOPS.put(playerId, loop);
                mc.m_91106_().m_120367_(loop);
            }
        }
    }

    private static void sweepGumWormDigEffects(Minecraft mc) {
        Iterator<Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound>> it =
                GUM_WORM_DIG_LOOPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound> e = it.next();
            // Stops and forgets loops of players whose morph is no longer Gum Worm.
            if (ClientMorphData.getType(e.getKey()) != MorphType.GUM_WORM) {
                mc.m_91106_().m_120399_(e.getValue());
                it.remove();
            }
        }
    }

    // Dust at the surface above a burrowing Gum Worm player: first scan up from below the
    // feet through solid blocks, then scan down from above to the nearest solid surface,
    // and spawn dust only if that surface lies less than 4 blocks below the body top.
    private static void spawnGumWormDust(Level level, Player player) {
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos(
                player.m_146903_(), player.m_146904_() - 1, player.m_146907_());
        // Bounded by the build height so the scan always ends.
        while (below.m_123342_() < level.m_151558_() && level.m_8055_(below).m_60828_(level, below)) {
            below.m_122184_(0, 1, 0);
        }
        double skyUp = below.m_123342_();
        double bodyTop = player.m_20227_(1.0D);
        below.m_122169_(Math.round(player.m_20185_()),
                Math.max(skyUp, bodyTop) + 2, Math.round(player.m_20189_()));
        while (below.m_123342_() > level.m_141937_() && !level.m_8055_(below).m_60828_(level, below)) {
            below.m_122184_(0, -1, 0);
        }
        double dustY = 1 + below.m_123342_();
        // Example: with the body top at 70.8 and the nearest solid block at y=68, dustY is 69, 1.8
        // below the top, so dust spawns. A surface at or above the body top, or 4 or more below
        // it, spawns nothing.
        if (dustY < bodyTop && bodyTop - dustY < 4.0D) {
            BlockPos blockPos = BlockPos.m_274561_(player.m_20185_(), dustY - 1, player.m_20189_());
            BlockState state = level.m_8055_(blockPos);
            // Air yields no dust.
            if (!state.m_60795_()) {
                double underY = dustY;
                level.m_6493_(
                        new BlockParticleOption(ACParticleRegistry.BIG_BLOCK_DUST.get(), state),
                        true,
                        player.m_20208_(0.8D),
                        underY + level.f_46441_.m_188501_(),
                        player.m_20262_(0.8D),
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F,
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F,
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F);
            }
        }
    }

    // Sweetish Fish: while carried in a bucket, first person is switched to third person
    // back; the first-person camera is restored once no longer bucketed.
    private static CameraType fishBucketPrevCamera = null;

    private static void tickSweetishFishBucketCamera(Minecraft mc) {
        Player self = mc.f_91074_;
        boolean bucketed = self != null && ClientMorphData.isCarriedInBucket(self.m_20148_());
        if (bucketed) {
            if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                // Only first person is remembered, and only once per bucket stay, so a camera
                // already in third person is never changed or restored.
                if (fishBucketPrevCamera == null) fishBucketPrevCamera = CameraType.FIRST_PERSON;
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
        } else if (fishBucketPrevCamera != null) {
            mc.f_91066_.m_92157_(fishBucketPrevCamera);
            fishBucketPrevCamera = null;
        }
    }

    private static boolean caniacSpinHeldSent;
    private static boolean gumbeeperExplodeHeldSent;
    private static boolean mineGuardianExplodeHeldSent;

    // Licowitch eat key and cast-floating state.
    private static boolean licowitchEatHoldSeen = false;
    private static final double LICOWITCH_FLIGHT_HEIGHT = 2.0D;
    private static final double LICOWITCH_FLIGHT_DRIFT = 4.0D;
    private static int licowitchUseHeldTicks = 0;

    private static void tickLicowitchEatAndFlight(Player self, boolean selfLicowitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (selfLicowitch && self != null && mc.f_91074_ == self) {
            UUID id = self.m_20148_();
            boolean eating = ClientMorphData.licowitchEatTick(id) >= 0;
            boolean held = MorphKeybinds.LICOWITCH_EAT.m_90857_();
            boolean pressed = false;
            // Drains every queued click this tick so a backlog of presses cannot fire again on
            // later ticks.
            while (MorphKeybinds.LICOWITCH_EAT.m_90859_()) {
                pressed = true;
            }
            // Start eating on a press, or every 20 ticks of holding while not at full health.
            if (!eating && (pressed || held && licowitchUseHeldTicks > 0 && licowitchUseHeldTicks % 20 == 0
                    && self.m_21223_() < self.m_21233_())) {
                MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(3));
            }
            // Releasing the key after holding it during eating sends the release request.
            if (eating) {
                if (held) {
                    licowitchEatHoldSeen = true;
                } else if (licowitchEatHoldSeen) {
                    MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(5));
                    licowitchEatHoldSeen = false;
                }
            } else {
                licowitchEatHoldSeen = false;
            }
            licowitchUseHeldTicks = held ? licowitchUseHeldTicks + 1 : 0;
            if (ClientMorphData.isLicowitchCastFloating(id)) {
                // Hover toward a height above the ground found within 6 blocks below,
                // drifting slowly backwards from the look direction.
                double vy = 0.0;
                BlockHitResult ground = self.m_9236_().m_45547_(new ClipContext(self.m_20182_(),
                        self.m_20182_().m_82520_(0.0, -6.0, 0.0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
                if (ground.m_6662_() == HitResult.Type.BLOCK) {
                    // Closes a quarter of the gap to 2 blocks above the ground each tick, clamped
                    // to [-0.05, 0.3]. Standing on the ground gives a gap of 2, so 0.5, clamped to
                    // 0.3. At 1 block up the gap is 1, giving 0.25. Above 2.2 blocks it bottoms
                    // out at -0.05, a slow sink.
                    vy = Mth.m_14008_((ground.m_82450_().f_82480_ + LICOWITCH_FLIGHT_HEIGHT - self.m_20186_()) * 0.25,
                            -0.05, 0.3);
                }
                Vec3 look = self.m_20154_();
                Vec3 back = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                // Looking straight up or down leaves no horizontal part, so the drift becomes zero
                // instead of normalizing a near-zero vector. Otherwise the speed is 1/9 of a block
                // against the look direction.
                back = back.m_82556_() < 0.0001 ? Vec3.f_82478_ : back.m_82541_().m_82490_(-0.1111111111111111);
                self.m_20334_(back.f_82479_, vy, back.f_82481_);
                self.f_19789_ = 0.0F;
            }
            // Returning here skips the resets below, which run only on ticks when the local player
            // is not a Licowitch.
            return;
        }
        licowitchUseHeldTicks = 0;
        licowitchEatHoldSeen = false;
    }

    // Per-caster invisible Licowitch added to the client world at the player's position;
    // possessed mobs around the caster are pointed at it as their possessor.
    private static final class LicowitchPossession {
        /**
         * Integer.MIN_VALUE marks "no anchor".
         */
        int anchorId = Integer.MIN_VALUE;
        final Set<Integer> thrallIds = new HashSet<>();
    }
    private static final Map<UUID, LicowitchPossession> LICOWITCH_POSSESSION_ANCHORS =
            new ConcurrentHashMap<>();

    private static void updateLicowitchPossessionAnchor(Level level, Player player, UUID caster) {
        if (!(level instanceof ClientLevel clientLevel)) return;
        LicowitchPossession record = LICOWITCH_POSSESSION_ANCHORS.get(caster);
        int playerId = player.m_19879_();
        // Thralls are mobs possessed by the player, or ones already claimed for this anchor.
        Set<Integer> claimed = record == null ? Collections.emptySet() : record.thrallIds;
        List<Mob> thralls = level.m_6443_(Mob.class,
                player.m_20191_().m_82400_(64.0),
                mob -> mob.m_6084_()
                        && mob instanceof PossessedByLicowitch pl
                        && (pl.getPossessedByLicowitchId() == playerId || claimed.contains(mob.m_19879_())));
        Entity anchor = record != null && record.anchorId != Integer.MIN_VALUE
                ? level.m_6815_(record.anchorId) : null;
        if (thralls.isEmpty()) {
            if (anchor != null && record != null) {
                clientLevel.m_171642_(record.anchorId, Entity.RemovalReason.DISCARDED);
                // The record and its thrallIds are kept, so mobs claimed earlier still match if
                // the anchor has to be created again.
                record.anchorId = Integer.MIN_VALUE;
            }
            return;
        }
        if (record == null) {
            record = new LicowitchPossession();
            LICOWITCH_POSSESSION_ANCHORS.put(caster, record);
        }
        // Create the anchor if it is missing or not a Licowitch.
        if (!(anchor instanceof LicowitchEntity)) {
            anchor = createLicowitchPossessionAnchor(clientLevel, player);
            // When creation fails, the thralls are left unchanged this tick and creation is
            // retried next tick.
            if (anchor == null) return;
            record.anchorId = anchor.m_19879_();
        }
        // Keep the anchor on the player with a zero-size box.
        anchor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        anchor.m_146867_();
        // The box is zero-sized, with every corner at the player's position.
        anchor.m_20011_(new AABB(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_()));
        for (Mob thrall : thralls) {
            record.thrallIds.add(thrall.m_19879_());
            ((PossessedByLicowitch) thrall).setPossessedByLicowitchId(anchor.m_19879_());
        }
    }

    /** An invisible, silent, no-AI, invulnerable Licowitch added to the client world at the
     *  player's position, or {@code null} if it couldn't be created. */
    private static LicowitchEntity createLicowitchPossessionAnchor(ClientLevel level, Player player) {
        LicowitchEntity anchor;
        try {
            // The cast is unchecked; any failure, including a Throwable, leaves the anchor
            // uncreated.
            anchor = ((EntityType<LicowitchEntity>) ACEntityRegistry.LICOWITCH.get()).m_20615_(level);
        } catch (Throwable t) {
            return null;
        }
        if (anchor == null) return null;
        // The id is set before the add below, which registers the entity under that id for later
        // lookups.
        anchor.m_20234_(nextMorphCloudAnchorId());
        anchor.m_6842_(true);
        anchor.m_21557_(true);
        anchor.m_20225_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        anchor.f_19794_ = true;
        // Position at the player before adding it to the level.
        anchor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        anchor.m_146867_();
        level.m_104627_(anchor.m_19879_(), anchor);
        return anchor;
    }

    /** Drop possession anchors for casters that are gone or no longer Licowitch. */
    private static void sweepLicowitchPossessionAnchors(Level level) {
        Iterator<Map.Entry<UUID, LicowitchPossession>> it = LICOWITCH_POSSESSION_ANCHORS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LicowitchPossession> e = it.next();
            Player owner = level.m_46003_(e.getKey());
            // Keep the anchor for the whole morph while the caster is in this level.
            if (owner != null && ClientMorphData.getType(e.getKey()) == MorphType.LICOWITCH) continue;
            int id = e.getValue().anchorId;
            // The anchor is removed only if its id still resolves to a Licowitch, so an id now
            // held by some other entity is left alone. Outside a ClientLevel the entry is dropped
            // without removing anything.
            if (id != Integer.MIN_VALUE && level.m_6815_(id) instanceof LicowitchEntity
                    && level instanceof ClientLevel cl) {
                cl.m_171642_(id, Entity.RemovalReason.DISCARDED);
            }
            it.remove();
        }
    }

}

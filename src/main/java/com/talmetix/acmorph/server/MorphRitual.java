package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.UnderzealotSacrifice;
import com.github.alexmodguy.alexscaves.server.misc.ACAdvancementTriggerRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.AbilityAnimationMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.RitualPoseMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side state machine for the Underzealot morph's sacrifice ritual: grabbing a victim,
 * gathering worshippers around it and finally transforming the victim.
 */
public final class MorphRitual {

    /** Pose ids broadcast in {@link RitualPoseMessage}; 0 means no ritual pose. */
    public static final int POSE_NONE = 0;
    public static final int POSE_CARRYING = 1;
    public static final int POSE_PRAYING = 2;
    /** Final stage of a sacrifice, also shown on a player victim. */
    public static final int POSE_SACRIFICE = 3;

    /** How far away a victim can be grabbed. */
    private static final double GRAB_REACH = 6.0;
    /**
     * Range in which worshippers are gathered and in which a praying player looks for a ritual.
     */
    private static final double RITUAL_RADIUS = 12.0;
    /**
     * NPC worshippers count only within this distance of the holder.
     */
    private static final double CLOSE_RADIUS = 5.0;
    /** Radius within which NPC Underzealots are kept from starting their own sacrifices. */
    private static final double CAPTURE_SUPPRESS_RADIUS = 22.0;
    /**
     * Minimum cooldown in ticks set on nearby NPC Underzealots.
     */
    private static final int CAPTURE_SUPPRESS_COOLDOWN = 40;
    /** Walk speed for NPCs pulled into a ritual from out of range. */
    private static final double NPC_SPEED = 1.0;
    /** How far the holder may move before the chant progress resets. */
    private static final double MOVE_INTERRUPT_DIST = 1.5;
    /** Chant duration bounds in seconds, shortened per worshipper. */
    private static final int MAX_SECONDS = 40;
    private static final int MIN_SECONDS = 10;
    private static final int SECONDS_PER_WORSHIPPER = 10;
    /** Ticks from the end of the chant to the transformation. */
    private static final int FINALE_TICKS = 110;
    /**
     * Lower bound in ticks for the chant after the finale is taken off.
     */
    private static final int MIN_WORSHIP_TICKS = 20;
    /** Explosion effects play during the last this-many finale ticks. */
    private static final int EXPLOSION_FROM = 12;
    /** How far above the player's feet a held victim is pinned. */
    private static final double OVERHEAD = 1.35;
    /**
     * Food exhaustion a praying player takes per tick.
     */
    private static final float HELPER_EXHAUSTION = 0.05F;
    /** Ticks between chant sounds. */
    private static final int CHANT_INTERVAL = 40;
    /** Ticks between NPC ritual particle events. */
    private static final int MAGIC_INTERVAL = 10;
    /**
     * The chant pitch falls from high to low as progress goes from 0 to 1.
     */
    private static final float CHANT_PITCH_HIGH = 0.65F;
    private static final float CHANT_PITCH_LOW = 0.3F;
    /**
     * Players within this many blocks of the holder trigger the sacrifice advancement.
     */
    private static final float SACRIFICE_WITNESS_RANGE = 64.0F;
    /** Volume of the transformation sounds. */
    private static final float BOOM_VOLUME = 8.0F;
    /** Ticks of prayer needed before an NPC holder starts its sacrifice: ~20 seconds. */
    private static final int PRAYER_WORSHIP_TICKS = 400;
    /** Countdown handed to a sacrifice held by an NPC Underzealot. */
    private static final int NPC_SACRIFICE_COUNTDOWN = 300;
    /**
     * Victim entity id held by each holder.
     */
    private static final Map<UUID, Integer> HELD = new ConcurrentHashMap<>();
    /**
     * Chant progress from 0 to 1 per holder, absent during the finale.
     */
    private static final Map<UUID, Double> PROGRESS = new ConcurrentHashMap<>();
    /**
     * Position each holder must stay near while chanting.
     */
    private static final Map<UUID, Vec3> ANCHOR = new ConcurrentHashMap<>();
    /** Remaining ticks of the post-commit finale, present only once a sacrifice has committed. */
    private static final Map<UUID, Integer> FINALE = new ConcurrentHashMap<>();
    /** NPC Underzealots recruited into each player's ritual. */
    private static final Map<UUID, Set<Integer>> RECRUITED = new ConcurrentHashMap<>();
    /**
     * Last pose sent for each player; POSE_NONE is never stored.
     */
    private static final Map<UUID, Integer> LAST_POSE = new ConcurrentHashMap<>();
    /** Prayer progress toward NPC-held rituals, keyed by the NPC's entity id. */
    private static final Map<Integer, Double> NPC_PROGRESS = new ConcurrentHashMap<>();
    /** Game time when each NPC ritual last received prayer. */
    private static final Map<Integer, Long> NPC_LAST_TOUCH = new ConcurrentHashMap<>();

    private MorphRitual() {
    }

    /** RMB on a held victim releases it; otherwise it tries to seize the victim in the crosshair. */
    public static void toggleHold(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.UNDERZEALOT || MorphBurrow.isBuried(player.m_20148_())) {
            return;
        }
        UUID id = player.m_20148_();
        // FINALE holds an entry only after the chant completed.
        if (FINALE.containsKey(id)) {
            // sacrifice is committed — releasing is no longer possible
            return;
        }
        if (HELD.containsKey(id)) {
            endRitual(player, true);
            return;
        }
        LivingEntity victim = raycastSacrifice(player);
        if (victim == null) {
            return;
        }
        // mobs are frozen in place; players ride the holder
        if (victim instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_20242_(true);
            mob.m_21530_();
        } else if (victim instanceof ServerPlayer captive) {
            // The player victim rides the holder; the holder's own client is then sent the
            // passenger list.
            captive.m_7998_(player, true);
            syncPassengersToHolder(player);
        }
        // HELD, ANCHOR and PROGRESS are keyed by the holder's UUID; HELD stores the victim's
        // entity id.
        HELD.put(id, victim.m_19879_());
        ANCHOR.put(id, player.m_20182_());
        PROGRESS.put(id, 0.0);
        pinVictim(player, victim);
        setPose(player, POSE_CARRYING, victim.m_19879_());
        // NPC Underzealots nearby get at least 40 ticks of sacrifice cooldown. engageWorshippers
        // refreshes this every tick while the ritual runs.
        suppressNearbyCaptures(player);
    }

    /** Players morphed into a Gloomoth or Vesper, outside creative mode, can be sacrificed. */
    private static boolean isSacrificeMorphPlayer(Entity entity) {
        if (entity instanceof ServerPlayer sp) {
            if (sp.m_7500_()) {
                return false;
            }
            MorphType type = MorphManager.getType(sp);
            return type == MorphType.GLOOMOTH || type == MorphType.VESPER;
        }
        return false;
    }

    private static LivingEntity raycastSacrifice(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 reach = player.m_20252_(1.0F).m_82490_(GRAB_REACH);
        Vec3 end = eye.m_82549_(reach);
        // The search box covers the whole reach plus a 1-block margin so hits at the tip of the
        // ray are found.
        AABB search = player.m_20191_().m_82369_(reach).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                e -> ((e instanceof UnderzealotSacrifice && e instanceof Mob) || isSacrificeMorphPlayer(e))
                        && e.m_6084_() && !e.m_5833_() && !e.m_20159_() && !HELD.containsValue(e.m_19879_()),
                GRAB_REACH * GRAB_REACH);
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /** Whether any player currently holds this entity as a ritual victim. */
    public static boolean isHeldVictim(int entityId) {
        return HELD.containsValue(entityId);
    }

    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer heldId = HELD.get(id);
        if (heldId == null) {
            tickWorshipper(player);
            return;
        }
        LivingEntity victim = heldVictim(player, heldId);
        if (victim == null) {
            endRitual(player, true);
            return;
        }
        // Guard 1: if the victim is a player who entered creative mode, abort immediately.
        if (victim instanceof ServerPlayer creativeCheck && creativeCheck.m_7500_()) {
            endRitual(player, true);
            return;
        }
        // A player victim that got off the holder is mounted again every tick.
        if (victim instanceof ServerPlayer captive && captive.m_20202_() != player) {
            captive.m_7998_(player, true);
        }
        // Guard 2: keep the holder's client in sync with its player passenger.
        if (victim instanceof ServerPlayer) {
            syncPassengersToHolder(player);
        }
        pinVictim(player, victim);

        // Once committed, moving away no longer resets anything and the finale always runs out.
        Integer finaleTicks = FINALE.get(id);
        if (finaleTicks != null) {
            tickFinale(player, victim, finaleTicks);
            return;
        }
        // moving away from the spot resets the chant and sends the worshippers off
        Vec3 anchor = ANCHOR.computeIfAbsent(id, k -> player.m_20182_());
        // The distance is compared squared: the limit is 1.5 * 1.5 = 2.25.
        if (player.m_20182_().m_82557_(anchor) > MOVE_INTERRUPT_DIST * MOVE_INTERRUPT_DIST) {
            ANCHOR.put(id, player.m_20182_());
            PROGRESS.put(id, 0.0);
            scatterWorshippers(player);
            return;
        }

        int worshippers = engageWorshippers(player);
        // With no worshippers the progress is frozen, not reset. The chant resumes from the same
        // fraction when someone joins.
        if (worshippers <= 0) {
            // No worshippers, no sacrifice. Just hold the victim dangling and do nothing.
            return;
        }
        // Each tick adds 1/worshipTicks, so the rate follows the current worshipper count while
        // progress already made is kept. One worshipper gives 1/490 per tick, three or more give
        // 1/90.
        double frac = PROGRESS.getOrDefault(id, 0.0) + 1.0 / worshipTicks(worshippers);
        if (worshippers > 0 && player.f_19797_ % CHANT_INTERVAL == 0) {
            playChant(player, chantPitch(frac));
        }
        if (frac >= 1.0) {
            beginFinale(player, victim);
        } else {
            PROGRESS.put(id, frac);
        }
    }

    /** Chant length in ticks, shorter with more worshippers; the finale's length is taken off. */
    private static int worshipTicks(int worshippers) {
        // Examples: 1 worshipper gives max(10, 30) * 20 = 600 ticks, minus the 110-tick finale
        // leaves 490. With 3 or more the 10-second floor applies: 200 - 110 = 90.
        int totalTicks = Math.max(MIN_SECONDS, MAX_SECONDS - SECONDS_PER_WORSHIPPER * worshippers) * 20;
        return Math.max(MIN_WORSHIP_TICKS, totalTicks - FINALE_TICKS);
    }

    private static float chantPitch(double fraction) {
        // The fraction is clamped to 0..1. Pitch goes from 0.65 at the start to 0.3 at the end;
        // 0.5 gives 0.475.
        double clamped = Math.max(0.0, Math.min(1.0, fraction));
        return (float) (CHANT_PITCH_HIGH - (CHANT_PITCH_HIGH - CHANT_PITCH_LOW) * clamped);
    }

    /** Plays the Underzealot chant at the player's position. */
    private static void playChant(ServerPlayer player, float pitch) {
        ((ServerLevel) player.m_9236_()).m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.UNDERZEALOT_CHANT.get(), SoundSource.HOSTILE, 1.0F, pitch);
    }

    /** Commits the sacrifice and starts the finale countdown. */
    private static void beginFinale(ServerPlayer player, LivingEntity victim) {
        UUID id = player.m_20148_();
        PROGRESS.remove(id);
        FINALE.put(id, FINALE_TICKS);
        setPose(player, POSE_SACRIFICE, victim.m_19879_());
    }

    private static void tickFinale(ServerPlayer player, LivingEntity victim, int finaleTicks) {
        // worshippers keep being recruited during the finale
        engageWorshippers(player);
        // The finale chant stays at the lowest pitch.
        if (player.f_19797_ % CHANT_INTERVAL == 0) { playChant(player, CHANT_PITCH_LOW); }
        int left = finaleTicks - 1;
        // left runs from 109 down to 0, so the effects play on the last 12 ticks. The transform
        // happens on the 110th tick after beginFinale.
        if (left < EXPLOSION_FROM) {
            if (victim instanceof Mob) {
                ((ServerLevel) player.m_9236_()).m_7605_(victim, (byte) 61);
            } else {
                // Player victims get explosion particles instead of the mob entity event.
                int count = 1 + player.m_217043_().m_188503_(4);
                ((ServerLevel) player.m_9236_()).m_8767_(ACParticleRegistry.UNDERZEALOT_EXPLOSION.get(),
                        victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
                        count, 0.5, 0.5, 0.5, 0.0);
            }
        }
        if (left <= 0) {
            transform(player, victim);
        } else {
            FINALE.put(player.m_20148_(), left);
        }
    }

    /**
     * Completes the sacrifice: a Vesper player becomes a Forsaken and a Gloomoth player a Watcher;
     * a Gloomoth mob is converted into a Watcher, any other mob into a Forsaken.
     */
    private static void transform(ServerPlayer player, LivingEntity victim) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        double x = victim.m_20185_();
        double y = victim.m_20186_();
        double z = victim.m_20189_();
        SoundEvent spawnSound;
        if (victim instanceof ServerPlayer captive) {
            // The captive is dismounted and the holder resynced before the morph changes, so the
            // holder's client drops the passenger.
            GloomothSacrifice.forceDismount(captive);
            syncPassengersToHolder(player);
            MorphType outcome = MorphManager.getType(captive) == MorphType.VESPER ? MorphType.FORSAKEN : MorphType.WATCHER;
            spawnSound = outcome == MorphType.FORSAKEN
                    ? ACSoundRegistry.FORSAKEN_SPAWN.get() : ACSoundRegistry.WATCHER_SPAWN.get();
            if (outcome == MorphType.FORSAKEN) {
                MorphProgression.grantForsakenRitual(captive);
                MorphProgression.sync(captive);
            }
            MorphManager.setMorph(captive, outcome, false);
            // play the summon animation on the new Forsaken morph
            if (outcome == MorphType.FORSAKEN) {
                MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> captive),
                        new AbilityAnimationMessage(captive.m_20148_(), 8));
            }
        } else if (victim instanceof Mob mob) {
            mob.m_21557_(false);
            mob.m_20242_(false);
            if (mob.m_21523_()) {
                mob.m_21455_(true, true);
            }
            Mob converted;
            if (mob instanceof GloomothEntity) {
                converted = mob.m_21406_(ACEntityRegistry.WATCHER.get(), true);
                spawnSound = ACSoundRegistry.WATCHER_SPAWN.get();
            } else {
                converted = mob.m_21406_(ACEntityRegistry.FORSAKEN.get(), true);
                spawnSound = ACSoundRegistry.FORSAKEN_SPAWN.get();
            }
            if (converted != null) {
                ForgeEventFactory.onLivingConvert(mob, converted);
                converted.m_21557_(false);
                if (converted instanceof ForsakenEntity forsaken) {
                    forsaken.setAnimation(ForsakenEntity.ANIMATION_SUMMON);
                }
            }
        } else {
            spawnSound = ACSoundRegistry.WATCHER_SPAWN.get();
        }
        level.m_6263_(null, x, y, z, spawnSound, SoundSource.HOSTILE, BOOM_VOLUME, 1.0F);
        level.m_6263_(null, x, y, z, ACSoundRegistry.UNDERZEALOT_TRANSFORMATION.get(), SoundSource.HOSTILE, BOOM_VOLUME, 1.0F);
        // The box is a cube; the distance check below narrows it to a 64-block sphere. The holder
        // counts as a witness.
        for (Player witness : level.m_45976_(Player.class, player.m_20191_().m_82400_(SACRIFICE_WITNESS_RANGE))) {
            if (witness.m_20270_(player) < SACRIFICE_WITNESS_RANGE) {
                ACAdvancementTriggerRegistry.UNDERZEALOT_SACRIFICE.triggerForEntity(witness);
            }
        }
        // All per-holder state is dropped here. endRitual relies on this when it hands a committed
        // sacrifice over.
        UUID id = player.m_20148_();
        HELD.remove(id);
        scatterWorshippers(player);
        setPose(player, POSE_NONE, -1);
        ANCHOR.remove(id);
        PROGRESS.remove(id);
        FINALE.remove(id);
    }

    /** Sends the holder's current passenger list to the holder's own client. */
    private static void syncPassengersToHolder(ServerPlayer holder) {
        holder.f_8906_.m_9829_(new ClientboundSetPassengersPacket(holder));
    }

    /**
     * Returns null when the entity is unloaded, dead or no longer an eligible victim. tick then
     * ends the ritual.
     */
    private static LivingEntity heldVictim(ServerPlayer player, int heldId) {
        Entity entity = ((ServerLevel) player.m_9236_()).m_6815_(heldId);
        if (entity instanceof Mob mob && mob.m_6084_() && mob instanceof UnderzealotSacrifice) {
            return mob;
        }
        if (entity instanceof LivingEntity living && living.m_6084_() && isSacrificeMorphPlayer(living)) {
            return living;
        }
        return null;
    }

    /** Hold a mob victim overhead, unable to walk or fall away during the chant. */
    private static void pinVictim(ServerPlayer player, LivingEntity victim) {
        victim.f_19789_ = 0.0F;
        if (victim instanceof Mob mob) {
            stunVictim(mob);
            victim.m_20256_(Vec3.f_82478_);
            victim.m_146922_(player.f_20883_);
            victim.m_5616_(player.f_20883_);
            victim.m_5618_(player.f_20883_);
            // The mob is placed 1.35 blocks above the holder's feet and turned to the holder's
            // body yaw every tick.
            victim.m_6034_(player.m_20185_(), player.m_20186_() + OVERHEAD, player.m_20189_());
            return;
        }
        // Player victims ride the holder instead.
    }

    /** Keeps a Gloomoth flying and a Vesper neither flying nor hanging while held. */
    private static void stunVictim(Mob victim) {
        if (victim instanceof GloomothEntity gloomoth) {
            gloomoth.setFlying(true);
        } else if (victim instanceof VesperEntity vesper) {
            vesper.setFlying(false);
            vesper.setHanging(false);
        }
    }

    private static void suppressNearbyCaptures(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB box = player.m_20191_().m_82400_(CAPTURE_SUPPRESS_RADIUS);
        for (UnderzealotEntity uz : level.m_45976_(UnderzealotEntity.class, box)) {
            if (uz.m_6084_()) {
                uz.sacrificeCooldown = Math.max(uz.sacrificeCooldown, CAPTURE_SUPPRESS_COOLDOWN);
            }
        }
    }

    /** An Underzealot morph that holds no victim prays along with the nearest ritual in range. */
    private static void tickWorshipper(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.UNDERZEALOT || MorphBurrow.isBuried(id)) {
            // Only a praying pose is cleared here, so a carrying or sacrifice pose set elsewhere
            // is left alone.
            if (poseOf(id) == POSE_PRAYING) {
                setPose(player, POSE_NONE, -1);
            }
            return;
        }
        RitualTarget target = findNearbyRitualVictim(player);
        if (target == null) {
            if (poseOf(id) == POSE_PRAYING) {
                setPose(player, POSE_NONE, -1);
            }
            return;
        }
        setPose(player, POSE_PRAYING, target.victim().m_19879_());
        // Praying costs 0.05 exhaustion every tick.
        player.m_36399_(HELPER_EXHAUSTION);
        if (target.npcHolder() != null) {
            driveNpcRitual(player, target.npcHolder(), target.victim());
        }
    }

    /** A victim held by another player, or carried by an NPC Underzealot ({@code npcHolder}). */
    private record RitualTarget(LivingEntity victim, UnderzealotEntity npcHolder) {
    }

    private static boolean isSacrificeVictim(Entity entity) {
        return entity instanceof LivingEntity living && living.m_6084_()
                && (living instanceof Mob && living instanceof UnderzealotSacrifice || isSacrificeMorphPlayer(living));
    }

    private static RitualTarget findNearbyRitualVictim(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        double bestSq = RITUAL_RADIUS * RITUAL_RADIUS;
        RitualTarget best = null;
        for (Map.Entry<UUID, Integer> entry : HELD.entrySet()) {
            if (entry.getKey().equals(player.m_20148_())) {
                continue;
            }
            ServerPlayer holder = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (holder == null || holder.m_9236_() != level) {
                continue;
            }
            double dsq = holder.m_20280_(player);
            // Holders in another dimension are skipped. The nearest holder wins, and the NPC loop
            // below keeps the same bestSq, so the nearest ritual of either kind is chosen.
            if (dsq < bestSq && level.m_6815_(entry.getValue()) instanceof LivingEntity victim && isSacrificeVictim(victim)) {
                bestSq = dsq;
                best = new RitualTarget(victim, null);
            }
        }
        AABB box = player.m_20191_().m_82400_(RITUAL_RADIUS);
        for (UnderzealotEntity uz : level.m_45976_(UnderzealotEntity.class, box)) {
            if (uz.m_6084_() && uz.isCarrying()) {
                double dsq = uz.m_20280_(player);
                if (dsq < bestSq && uz.m_146895_() instanceof LivingEntity victim && isSacrificeVictim(victim)) {
                    bestSq = dsq;
                    best = new RitualTarget(victim, uz);
                }
            }
        }
        return best;
    }

    /**
     * Advances prayer toward a victim carried by an NPC Underzealot; progress is lost if nobody prayed
     * for more than two ticks. When it is full, the NPC's sacrifice is started.
     */
    private static void driveNpcRitual(ServerPlayer player, UnderzealotEntity uz, LivingEntity victim) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        int npcId = uz.m_19879_();
        long now = level.m_46467_();
        Long last = NPC_LAST_TOUCH.get(npcId);
        // Progress carries over only if someone prayed at most 2 game ticks ago. Every praying
        // player adds 1/400 per tick, so two players fill it in 200 ticks instead of 400.
        double frac = last != null && now - last <= 2L
                ? NPC_PROGRESS.getOrDefault(npcId, 0.0) : 0.0;
        frac += 1.0 / PRAYER_WORSHIP_TICKS;
        NPC_LAST_TOUCH.put(npcId, now);
        if (player.f_19797_ % CHANT_INTERVAL == 0) {
            playChant(player, chantPitch(Math.min(frac, 1.0)));
        }
        // The fraction can overshoot 1.0 by up to one step; it is clamped above only for the
        // pitch.
        if (frac >= 1.0) {
            // The ritual particles move 5 blocks above the NPC once its sacrifice starts.
            uz.setParticlePos(uz.m_20183_().m_6630_(5));
            if (victim instanceof UnderzealotSacrifice sacrifice) {
                level.m_7605_(uz, (byte) 62);
                sacrifice.triggerSacrificeIn(NPC_SACRIFICE_COUNTDOWN);
            } else if (victim instanceof ServerPlayer captive) {
                GloomothSacrifice.beginCountdown(captive, uz);
            }
            // Progress is dropped once the NPC's sacrifice has been started, so prayer starts
            // again from zero.
            NPC_PROGRESS.remove(npcId);
            NPC_LAST_TOUCH.remove(npcId);
        } else {
            NPC_PROGRESS.put(npcId, frac);
        }
    }

    /**
     * Recruits every NPC Underzealot near the ritual into praying. Returns the number of worshippers:
     * NPCs close enough to pray plus other Underzealot morph players in range.
     */
    private static int engageWorshippers(ServerPlayer player) {
        UUID id = player.m_20148_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        suppressNearbyCaptures(player);
        AABB box = player.m_20191_().m_82400_(RITUAL_RADIUS);
        // NPC worshippers aim their particles one block above the holder's feet.
        BlockPos ritualPos = player.m_20183_().m_6630_(1);
        int count = 0;
        Set<Integer> recruited = RECRUITED.computeIfAbsent(id, k -> new HashSet<>());
        Set<Integer> nowNpcs = new HashSet<>();
        for (UnderzealotEntity uz : level.m_45976_(UnderzealotEntity.class, box)) {
            if (!uz.m_6084_()) {
                continue;
            }
            // a worshipper drops its target and prays toward the ritual
            uz.m_6710_(null);
            uz.setPraying(true);
            uz.setParticlePos(ritualPos);
            nowNpcs.add(uz.m_19879_());
            double dist = uz.m_20270_(player);
            // NPCs beyond 5 blocks are recruited and pray, but add to the count only once they are
            // within 5 blocks.
            if (dist > CLOSE_RADIUS) {
                // too far away to count yet: walk over
                if (player.f_19797_ % 5 == 0) {
                    uz.m_21573_().m_5624_(player, NPC_SPEED);
                }
                continue;
            }
            // close enough to pray: stand still and face the holder
            uz.m_21573_().m_26573_();
            uz.m_21563_().m_24960_(player, 30.0F, 30.0F);
            if (player.f_19797_ % MAGIC_INTERVAL == 0) {
                level.m_7605_(uz, (byte) 61);
            }
            count++;
        }
        // release NPCs recruited earlier that are no longer in range
        for (int npcId : recruited) {
            if (!nowNpcs.contains(npcId) && level.m_6815_(npcId) instanceof UnderzealotEntity gone) {
                releaseNpc(gone);
            }
        }
        RECRUITED.put(id, nowNpcs);
        // other Underzealot morph players count too, unless they hold a victim themselves or are buried
        for (ServerPlayer other : level.m_45976_(ServerPlayer.class, box)) {
            if (other != player && MorphManager.getType(other) == MorphType.UNDERZEALOT
                    && !HELD.containsKey(other.m_20148_()) && !MorphBurrow.isBuried(other.m_20148_())) {
                count++;
            }
        }
        return count;
    }

    /** Releases every NPC recruited into this player's ritual. */
    private static void scatterWorshippers(ServerPlayer player) {
        UUID id = player.m_20148_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        Set<Integer> recruited = RECRUITED.remove(id);
        if (recruited == null) {
            return;
        }
        for (int npcId : recruited) {
            if (level.m_6815_(npcId) instanceof UnderzealotEntity uz) {
                releaseNpc(uz);
            }
        }
    }

    private static void releaseNpc(UnderzealotEntity uz) {
        uz.setPraying(false);
        uz.setParticlePos(null);
    }

    private static void setPose(ServerPlayer player, int pose, int victimId) {
        UUID id = player.m_20148_();
        Integer last = LAST_POSE.get(id);
        // Repeating the current pose sends nothing. POSE_NONE is never stored, so it is always
        // sent.
        if (last != null && last == pose) {
            return;
        }
        if (pose == POSE_NONE) {
            LAST_POSE.remove(id);
        } else {
            LAST_POSE.put(id, pose);
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new RitualPoseMessage(id, pose, victimId));
    }

    public static int poseOf(UUID player) {
        return LAST_POSE.getOrDefault(player, POSE_NONE);
    }

    /** Shows or clears the sacrifice pose on a player victim. */
    public static void setSacrificeVictimPose(ServerPlayer victim, boolean active) {
        setPose(victim, active ? POSE_SACRIFICE : POSE_NONE, active ? victim.m_19879_() : -1);
    }

    public static boolean isRitualParticipant(UUID player) {
        return HELD.containsKey(player) || poseOf(player) != POSE_NONE;
    }

    public static boolean isHolding(UUID player) {
        return HELD.containsKey(player);
    }

    /** Re-sends {@code about}'s current pose to a single {@code viewer}. */
    public static void syncTo(ServerPlayer viewer, UUID about) {
        int pose = poseOf(about);
        int victimId = HELD.getOrDefault(about, -1);
        // A player victim has no HELD entry, so its own entity id is used while it shows the
        // sacrifice pose.
        if (victimId < 0 && pose == POSE_SACRIFICE) {
            ServerPlayer victim = viewer.f_8924_.m_6846_().m_11259_(about);
            if (victim != null) {
                victimId = victim.m_19879_();
            }
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new RitualPoseMessage(about, pose, victimId));
    }

    private static void endRitual(ServerPlayer player, boolean restoreVictim) {
        UUID id = player.m_20148_();
        boolean committed = FINALE.containsKey(id);
        Integer heldId = HELD.remove(id);
        LivingEntity victim = heldId == null ? null : heldVictim(player, heldId);
        if (victim == null && heldId != null && restoreVictim) {
            unfreezeInAnyLevel(player, heldId);
        }
        if (victim != null) {
            if (committed) {
                // a committed sacrifice still completes
                HELD.put(id, heldId);
                transform(player, victim);
                return;
            }
            if (restoreVictim) {
                if (victim instanceof Mob mob) {
                    mob.m_21557_(false);
                    mob.m_20242_(false);
                } else if (victim.m_20202_() == player) {
                    GloomothSacrifice.forceDismount(victim);
                    syncPassengersToHolder(player);
                }
            }
        }
        ANCHOR.remove(id);
        PROGRESS.remove(id);
        FINALE.remove(id);
        scatterWorshippers(player);
        setPose(player, POSE_NONE, -1);
    }

    /** Restores a held mob victim that is no longer in the holder's level. */
    private static void unfreezeInAnyLevel(ServerPlayer player, int heldId) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            if (level.m_6815_(heldId) instanceof Mob mob && mob instanceof UnderzealotSacrifice) {
                mob.m_21557_(false);
                mob.m_20242_(false);
                return;
            }
        }
    }

    /** Aborts any ritual and forgets the player's pose. */
    public static void clear(ServerPlayer player) {
        endRitual(player, true);
        LAST_POSE.remove(player.m_20148_());
    }

}

package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class ClientMorphData {
    private static final Map<UUID, MorphType> TYPES = new ConcurrentHashMap<>();
    private static final Map<UUID, Mob> DUMMIES = new ConcurrentHashMap<>();
    private static final Set<UUID> BOUNDROID_LATCHED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> BOUNDROID_DAZE = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> BOUNDROID_COMPANION = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> BOUNDROID_STEP_TIME = new ConcurrentHashMap<>();

    private static Field winchLatchProgressField;
    private static Field winchPrevLatchProgressField;
    private static EntityDataAccessor<Integer> winchHeadIdAccessor;
    private static boolean boundroidFieldsResolved;

    private static final Map<Integer, UUID> DUMMY_OWNERS = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> ALT_SKINS = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> ABILITIES = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> CHARGE_CROUCH = new ConcurrentHashMap<>();

    /** Player uuid -> id of the entity held by a pickup ability. */
    private static final Map<UUID, Integer> GRABBED = new ConcurrentHashMap<>();

    private static final Set<UUID> DARKNESS_ACTIVE = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> STUNNED = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> BURROWED = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, Vec3> BURROW_ANCHOR = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> BURROW_TRANSITION = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> UNDER_ATTACKS = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> CORRODENT_BITES = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> VESPER_BITES = new ConcurrentHashMap<>();

    private static final Set<UUID> VESPER_HANGING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> CORRODENT_DIGGING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> CORRODENT_AFRAID = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> GUM_WORM_DIGGING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> GUM_WORM_BITING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> GUM_WORM_LEAPING = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, Integer> RITUAL_POSE = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> RITUAL_VICTIM = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> MORPH_REVEAL_AT = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> RADIATION = new ConcurrentHashMap<>();

    private static final Map<UUID, float[]> REPLICATED_YAW = new ConcurrentHashMap<>();

    private static final Set<UUID> LEAP_CHARGING = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, int[]> WATCHER_ATTACKS = new ConcurrentHashMap<>();

    private static final Set<UUID> WATCHER_SHADE = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, BlockPos> CORRODENT_FEAR_SOURCES = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> LICOWITCH_CASTS = new ConcurrentHashMap<>();

    private static final Map<UUID, Vec3> LICOWITCH_TELEPORTS = new ConcurrentHashMap<>();

    private static final Set<UUID> CANDICORN_SADDLED = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, Float> CANDICORN_METERS = new ConcurrentHashMap<>();

    private static final Map<UUID, Float> TREMORSAURUS_RIDE_METERS = new ConcurrentHashMap<>();

    private static final Map<UUID, TremorsaurusRide> TREMORSAURUS_RIDES = new ConcurrentHashMap<>();

    private static final Map<UUID, AtlatitanRide> ATLATITAN_RIDES = new ConcurrentHashMap<>();

    private static final Map<UUID, SubterranodonRide> SUBTERRANODON_RIDES = new ConcurrentHashMap<>();

    private static final Set<UUID> BEACHED = ConcurrentHashMap.newKeySet();

    /**
     * An id of -1 means there is no scan or hologram target.
     */
    public static final class NotorState {
        public int scanningId = -1;
        public int hologramId = -1;

        public boolean showingHologram;

        @Nullable
        public BlockPos hologramPos;
    }

    private static final Map<UUID, NotorState> NOTOR_STATES = new ConcurrentHashMap<>();

    private static int dummyIdCounter = -100;

    /**
     * Dummy ids count down from -100 (-100, -101, ...), so they stay out of the non-negative
     * range. The method is synchronized so two callers never get the same id.
     */
    private static synchronized int nextDummyId() {
        return dummyIdCounter--;
    }

    public static Mob peekDummy(UUID player) {
        return DUMMIES.get(player);
    }

    /**
     * A skin of 0 removes the entry, which getAltSkin also reports as 0. The change is pushed at
     * once to a dinosaur dummy that already exists. An effectItem of 0 spawns no particles.
     */
    public static void setAltSkin(UUID player, int skin, int effectItem) {
        if (skin == 0) {
            ALT_SKINS.remove(player);
        } else {
            ALT_SKINS.put(player, skin);
        }
        if (DUMMIES.get(player) instanceof DinosaurEntity dino) {
            dino.setAltSkin(skin);
        }
        if (effectItem != 0) {
            spawnTransformParticles(player, effectItem);
        }
    }

    public static int getAltSkin(UUID player) {
        Integer skin = ALT_SKINS.get(player);
        return skin == null ? 0 : skin;
    }

    private static void spawnTransformParticles(UUID player, int effectItem) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Player entity = level.m_46003_(player);
        if (entity == null) {
            return;
        }
        // Only an effectItem of 2 picks the tectonic particle; any other non-zero value gives
        // amber.
        ParticleOptions options = effectItem == 2
            ? (ParticleOptions)ACParticleRegistry.DINOSAUR_TRANSFORMATION_TECTONIC.get()
            : (ParticleOptions)ACParticleRegistry.DINOSAUR_TRANSFORMATION_AMBER.get();
        // nextInt(5) yields 0 to 4, so 15 to 19 particles are spawned.
        int count = 15 + level.f_46441_.m_188503_(5);
        for (int i = 0; i < count; i++) {
            // Each particle starts at the player's x and z at half its height. The player's entity
            // id goes in the first velocity argument and the other two are zero.
            level.m_7106_(options, entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(), (double)entity.m_19879_(), 0.0, 0.0);
        }
    }

    /**
     * A dazeTicks of zero or less drops the daze entry instead of storing it. The latch is also
     * applied to a winch dummy that already exists.
     */
    public static void setBoundroidState(UUID player, boolean latched, int dazeTicks) {
        if (latched) {
            BOUNDROID_LATCHED.add(player);
        } else {
            BOUNDROID_LATCHED.remove(player);
        }
        if (dazeTicks > 0) {
            BOUNDROID_DAZE.put(player, dazeTicks);
        } else {
            BOUNDROID_DAZE.remove(player);
        }

        if (DUMMIES.get(player) instanceof BoundroidWinchEntity winch) {
            winch.setLatched(latched);
        }
    }

    /**
     * Changes only the latch and keeps the current daze count.
     */
    public static void setBoundroidLatched(UUID player, boolean latched) {
        setBoundroidState(player, latched, getBoundroidDaze(player));
    }

    public static boolean isBoundroidLatched(UUID player) {
        return BOUNDROID_LATCHED.contains(player);
    }

    public static int getBoundroidDaze(UUID player) {
        return BOUNDROID_DAZE.getOrDefault(player, 0);
    }

    /**
     * The cached id is used only while that entity is still a live Boundroid whose winch is this
     * player. Otherwise the method scans 48 blocks around the player, caches the first match, and
     * drops the cache when nothing is found.
     */
    @Nullable
    public static BoundroidEntity getBoundroidCompanion(Player player) {
        Level level = player.m_9236_();
        Integer cached = BOUNDROID_COMPANION.get(player.m_20148_());
        if (cached != null && level.m_6815_(cached) instanceof BoundroidEntity head
            && head.m_6084_() && head.getWinch() == player) {
            return head;
        }
        for (BoundroidEntity head : level.m_6443_(
                BoundroidEntity.class,
                player.m_20191_().m_82400_(48.0),
                candidate -> candidate.m_6084_() && candidate.getWinch() == player)) {
            BOUNDROID_COMPANION.put(player.m_20148_(), head.m_19879_());
            return head;
        }
        BOUNDROID_COMPANION.remove(player.m_20148_());
        return null;
    }

    /**
     * Returns true only for morphs that draw beyond the player's own box and have something of
     * that kind in view. False means this check adds no visibility.
     */
    public static boolean extendedCullVisible(Player player, Frustum frustum) {
        MorphType type = TYPES.get(player.m_20148_());
        if (type == null || !shouldRenderMorph(player.m_20148_())) {
            return false;
        }
        if (type == MorphType.BOUNDROID) {
            BoundroidEntity head = getBoundroidCompanion(player);
            if (head != null) {
                Vec3 winchPos = player.m_20182_();
                Vec3 headPos = head.m_20182_();
                return frustum.m_113029_(new AABB(
                    headPos.f_82479_, headPos.f_82480_, headPos.f_82481_,
                    winchPos.f_82479_, winchPos.f_82480_, winchPos.f_82481_
                ));
            }
            return false;
        } else if (type == MorphType.NOTOR) {
            NotorState state = NOTOR_STATES.get(player.m_20148_());
            // && binds before ||, so this is true when there is no state or when both the scan id
            // and the hologram id are -1.
            if (state == null || state.scanningId == -1 && state.hologramId == -1) {
                return false;
            }
            Vec3 from = player.m_20182_();
            Vec3 to = notorBeamEnd(player, state, 1.0f);
            return frustum.m_113029_(new AABB(
                to.f_82479_, to.f_82480_, to.f_82481_,
                from.f_82479_, from.f_82480_, from.f_82481_
            ));
        } else if (type == MorphType.MAGNETRON && isMagnetronFormed(player.m_20148_())) {
            // A formed Magnetron is checked with a box widened 3.5 blocks sideways and 5 blocks
            // vertically.
            return frustum.m_113029_(player.m_20191_().m_82377_(3.5, 5.0, 3.5));
        } else if (type == MorphType.TELETOR) {
            Entity weapon = getTeletorWeapon(player);
            if (weapon != null) {
                Vec3 from = player.m_20182_();
                Vec3 to = weapon.m_20182_();
                return frustum.m_113029_(new AABB(
                    to.f_82479_, to.f_82480_, to.f_82481_,
                    from.f_82479_, from.f_82480_, from.f_82481_
                ));
            }
            return false;
        } else if (type == MorphType.SUBTERRANODON) {
            Entity talonsRider = player.m_146895_();
            if (talonsRider != null) {
                // The box is stretched down by 0.5 plus the rider's height, then grown by 1. For
                // example, a rider 1.8 tall extends it 2.3 blocks below the player.
                return frustum.m_113029_(player.m_20191_().m_82363_(0.0, -0.5 - talonsRider.m_20206_(), 0.0).m_82400_(1.0));
            }
            return false;
        } else if (type != MorphType.HULLBREAKER && type != MorphType.GOSSAMER_WORM) {
            return false;
        } else {
            Mob dummy = DUMMIES.get(player.m_20148_());
            if (dummy != null && dummy.getParts() != null) {
                for (PartEntity<?> part : dummy.getParts()) {
                    if (frustum.m_113029_(part.m_6921_())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Daze drops by one per call and is removed once it would reach 0. For example, 3 goes to 2,
     * then 1, then the entry is gone.
     */
    public static void updateBoundroidState(BoundroidWinchEntity winch, Player player, UUID id) {
        boolean latched = BOUNDROID_LATCHED.contains(id);
        winch.setLatched(latched);
        winch.m_6853_(player.m_20096_());

        BOUNDROID_DAZE.computeIfPresent(id, (key, ticks) -> ticks > 1 ? ticks - 1 : null);

        BoundroidEntity companion = getBoundroidCompanion(player);
        // Resolution is attempted on every call until it succeeds. Until then the head id and
        // latch progress are left untouched.
        resolveBoundroidFields();
        if (boundroidFieldsResolved) {
            try {

                if (winchHeadIdAccessor != null) {
                    winch.m_20088_().m_135381_(winchHeadIdAccessor, companion != null ? companion.m_19879_() : -1);
                }

                // The previous value is stored before stepping so prev and current differ by the
                // step. Progress moves 1 per call toward 5 when latched or 0 when not, so a full
                // swing takes 5 calls.
                float latch = winchLatchProgressField.getFloat(winch);
                winchPrevLatchProgressField.setFloat(winch, latch);
                latch = approach(latch, latched ? 5.0f : 0.0f, 1.0f);
                winchLatchProgressField.setFloat(winch, latch);
            } catch (IllegalAccessException ignored) {
            }
        }

        if (latched) {
            double dx = player.m_20185_() - player.f_19854_;
            double dz = player.m_20189_() - player.f_19856_;
            // Step sounds play only while latched and moving more than 0.1 blocks horizontally
            // since the last tick.
            if (Math.sqrt(dx * dx + dz * dz) > 0.1) {
                int now = player.f_19797_;
                // Integer.MIN_VALUE as the default makes the first step always play. The long cast
                // stops now - last from overflowing into a negative number. For example, with now
                // = 100, the int result would wrap, but the long result is about 2.1 billion.
                int last = BOUNDROID_STEP_TIME.getOrDefault(id, Integer.MIN_VALUE);
                // Steps are at least 7 ticks apart.
                if ((long) now - last > 6) {
                    BOUNDROID_STEP_TIME.put(id, now);
                    Level level = player.m_9236_();

                    // The sound comes from the block half a block above the top of the player's
                    // box. It plays at the player's feet with volume 1 and pitch 0.5.
                    BlockPos above = BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_ + 0.5, player.m_20189_());
                    BlockState state = level.m_8055_(above);
                    level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        state.m_60827_().m_56776_(), SoundSource.HOSTILE, 1.0f, 0.5f, false);
                }
            }
        }
    }

    /**
     * Moves value toward target by at most step and never overshoots. For example, approach(4.5,
     * 5, 1) returns 5.
     */
    private static float approach(float value, float target, float step) {
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    /**
     * HEAD_ID is read with get(null), so it must be a static field. The flag is set only after all
     * three lookups succeed.
     */
    private static void resolveBoundroidFields() {
        if (boundroidFieldsResolved) {
            return;
        }
        try {
            Class<?> winch = BoundroidWinchEntity.class;
            winchLatchProgressField = winch.getDeclaredField("latchProgress");
            winchPrevLatchProgressField = winch.getDeclaredField("prevLatchProgress");
            winchLatchProgressField.setAccessible(true);
            winchPrevLatchProgressField.setAccessible(true);
            Field headId = winch.getDeclaredField("HEAD_ID");
            headId.setAccessible(true);
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>)headId.get(null);
            winchHeadIdAccessor = accessor;
            boundroidFieldsResolved = true;
        } catch (ReflectiveOperationException e) {
            AlexsCavesMorph.LOGGER.error("Could not resolve Boundroid winch animation fields", e);
        }
    }

    public static ForsakenEntity peekForsaken(UUID player) {
        return DUMMIES.get(player) instanceof ForsakenEntity forsaken ? forsaken : null;
    }

    /**
     * Resets every per-player client map and set. State added elsewhere in this class has to be
     * cleared here too, or it outlives the session. The unlocked set is replaced rather than
     * cleared.
     */
    public static void clear() {
        TYPES.clear();
        DUMMIES.clear();
        BOUNDROID_LATCHED.clear();
        BOUNDROID_DAZE.clear();
        BOUNDROID_COMPANION.clear();
        BOUNDROID_STEP_TIME.clear();
        DUMMY_OWNERS.clear();
        ABILITIES.clear();
        GRABBED.clear();
        CHARGE_CROUCH.clear();
        DARKNESS_ACTIVE.clear();
        RADIATION.clear();
        STUNNED.clear();
        BURROWED.clear();
        BURROW_ANCHOR.clear();
        BURROW_TRANSITION.clear();
        UNDER_ATTACKS.clear();
        WATCHER_ATTACKS.clear();
        WATCHER_SHADE.clear();
        CORRODENT_BITES.clear();
        CORRODENT_DIGGING.clear();
        CORRODENT_AFRAID.clear();
        CORRODENT_FEAR_SOURCES.clear();
        GUM_WORM_DIGGING.clear();
        GUM_WORM_BITING.clear();
        GUM_WORM_LEAPING.clear();
        LEAP_CHARGING.clear();
        REPLICATED_YAW.clear();
        unlocked = EnumSet.noneOf(MorphType.class);
        CANDICORN_SADDLED.clear();
        CANDICORN_METERS.clear();
        TREMORSAURUS_RIDE_METERS.clear();
        TREMORSAURUS_RIDES.clear();
        TREMORZILLA_RIDES.clear();
        TREMORZILLA_RIDE_METERS.clear();
        ATLATITAN_RIDES.clear();
        SUBTERRANODON_RIDES.clear();
        VALLUMRAPTOR_RIDES.clear();
        SauropodGait.clearAll();
        GUMBEEPER_STATES.clear();
        GUMMY_COLORS.clear();
        BUCKETED_FISH.clear();
        FISH_BOUNCES.clear();
        FISH_FLYING.clear();
        BEACHED.clear();
        SERVER_BEACHED.clear();
        BEACH_SNAP.clear();
        BEACH_MORPH_ARM.clear();
        GUMMY_BEAR_ANIMS.clear();
        GUMMY_BEAR_HELD.clear();
        GUMMY_BEAR_DIGESTING.clear();
        GUMMY_BEAR_SLEEPING.clear();
        GUMMY_BEAR_DANCING.clear();
        GUMMY_BEAR_PREV_HELD.clear();
        VESPER_BITES.clear();
        VESPER_HANGING.clear();
        RITUAL_POSE.clear();
        RITUAL_VICTIM.clear();
        MORPH_REVEAL_AT.clear();
        LICOWITCH_CASTS.clear();
        LICOWITCH_TELEPORTS.clear();
        NotorHologram.clear();
        HOLOGRAM_HIGHLIGHTS.clear();
        TELETOR_WEAPONS.clear();
        FERROUSLIME_STATES.clear();
        BRAINIAC_STATES.clear();
        NUCLEEPER_STATES.clear();
        GAMMAROACH_STATES.clear();
        TREMORSAURUS_STATES.clear();
        GROTTOCERATOPS_STATES.clear();
        TREMORZILLA_STATES.clear();
        TREMORZILLA_BEAM_SOUNDS.clear();
        LUXTRUCTOSAURUS_STATES.clear();
        ATLATITAN_STATES.clear();
        RELICHEIRUS_STATES.clear();
        SUBTERRANODON_STATES.clear();
        TRILOCARIS_STATES.clear();
        GOLDEN_FROG_STATES.clear();
        VALLUMRAPTOR_STATES.clear();
        RAYCAT_ABSORBS.clear();
        RADGILL_IN_ACID.clear();
        RADGILL_BITES.clear();
        NUCLEEPER_FUSE_SOUNDS.clear();
        SEA_PIG_MEALS.clear();
        TRIPODFISH_STANDING.clear();
        MINE_GUARDIAN_EXPLODING.clear();
        MINE_GUARDIAN_SCANNING.clear();
        MINE_GUARDIAN_EYE_CLOSED.clear();
        HULLBREAKER_STATES.clear();
        DEEP_ONE_ACTIONS.clear();
        DEEP_ONE_WEAPON_OUT.clear();
        DEEP_ONE_MAGE_BUBBLED.clear();
        DEEP_ONE_SPIN_SETTLE.clear();
        DEEP_ONE_SPIN_RESIDUAL.clear();
    }

    /**
     * Burying with a null anchor keeps any anchor already stored. Unburying always drops the
     * anchor. The 14-tick transition starts only when the burrowed state actually flips.
     */
    public static void setBurrowed(UUID player, boolean buried, Vec3 anchor) {
        boolean was = BURROWED.contains(player);
        if (buried) {
            BURROWED.add(player);
            if (anchor != null) {
                BURROW_ANCHOR.put(player, anchor);
            }
        } else {
            BURROWED.remove(player);
            BURROW_ANCHOR.remove(player);
        }
        if (was != buried) {
            BURROW_TRANSITION.put(player, 14);
        }
    }

    public static boolean isBurrowed(UUID player) { return BURROWED.contains(player); }

    public static boolean isBurrowTransitioning(UUID player) {
        return BURROW_TRANSITION.containsKey(player);
    }

    public static void tickBurrowTransition(UUID player) {
        // Counts down once per call and removes the entry instead of storing 1, so 14 gives 14
        // calls during which isBurrowTransitioning is true.
        BURROW_TRANSITION.computeIfPresent(player, (k, left) -> left <= 1 ? null : left - 1);
    }

    /**
     * While burrowed, the first position seen is kept as the anchor and later positions are
     * ignored. When not burrowed, the anchor is dropped and null is returned.
     */
    public static Vec3 updateBurrowAnchor(UUID id, Vec3 playerPos) {
        if (BURROWED.contains(id)) {
            return BURROW_ANCHOR.computeIfAbsent(id, k -> playerPos);
        }
        BURROW_ANCHOR.remove(id);
        return null;
    }

    public static Vec3 getBurrowAnchor(UUID id) { return BURROW_ANCHOR.get(id); }

    public static Vec3 burrowAnchorFor(UUID id) {
        return BURROW_ANCHOR.isEmpty() ? null : BURROW_ANCHOR.get(id);
    }

    /**
     * The first slot holds the ability code (0 right slash, 1 left slash, 2 bite, 3 ground smash,
     * 4 and 5 pickup). The second slot starts at 0.
     */
    public static void startSlash(UUID player, boolean left) {
        ABILITIES.put(player, new int[]{left ? 1 : 0, 0});
    }

    public static void startBite(UUID player) {
        ABILITIES.put(player, new int[]{2, 0});
    }

    public static void startGroundSmash(UUID player) {
        ABILITIES.put(player, new int[]{3, 0});
    }

    public static void startAbility(UUID player, int abilityCode) {
        startAbility(player, abilityCode, -1);
    }

    /**
     * A grabbed entity is recorded only for codes 4 and 5 with a non-negative id. Starting any
     * other ability clears it.
     */
    public static void startAbility(UUID player, int abilityCode, int entityId) {
        ABILITIES.put(player, new int[]{abilityCode, 0});
        if (entityId >= 0 && (abilityCode == 4 || abilityCode == 5)) {
            GRABBED.put(player, entityId);
        } else {
            GRABBED.remove(player);
        }
    }

    public static int getGrabbedId(UUID player) {
        return GRABBED.getOrDefault(player, -1);
    }

    /**
     * Returns a new array of {1 for code 4 or 0 for code 5, second ability slot}, or null when no
     * pickup is active.
     */
    public static int[] getPickupState(UUID player) {
        int[] ability = ABILITIES.get(player);
        if (ability == null || ability[0] != 4 && ability[0] != 5) {
            return null;
        }
        return new int[]{ability[0] == 4 ? 1 : 0, ability[1]};
    }

    /**
     * Counts both a running ability and a charge crouch as acting.
     */
    public static boolean isForsakenActing(UUID player) {
        return ABILITIES.containsKey(player) || CHARGE_CROUCH.containsKey(player);
    }

}

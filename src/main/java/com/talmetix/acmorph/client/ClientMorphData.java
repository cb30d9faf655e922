package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.HullbreakerBodyYaw;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.mixin.client.EntityFirstTickAccessor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Client-side registry of every player that has a morph active.
 *
 * <h2>Render-dummies</h2>
 * For each morphed player a real instance of the morph-entity is created client-side
 * ({@link #getDummy(Player)}) so the entity's own renderer can draw it. The dummies are positioned at the player
 * and are not added to the level.
 */
public final class ClientMorphData {

    private static final Map<UUID, float[]> REPLICATED_YAW = new ConcurrentHashMap<>();

    private static final Set<UUID> LEAP_CHARGING = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, int[]> WATCHER_ATTACKS = new ConcurrentHashMap<>();
    /** Players whose morphed Watcher is currently in Shade mode. */
    private static final Set<UUID> WATCHER_SHADE = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, int[]> GINGERBREAD_SWINGS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GINGERBREAD_LIMBS = new ConcurrentHashMap<>();
    private static final Set<UUID> GINGERBREAD_DANCING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, int[]> GINGERBREAD_JUMPS = new ConcurrentHashMap<>();
    private static final Map<UUID, boolean[]> GINGERBREAD_AIR = new ConcurrentHashMap<>();

    private static final Map<UUID, Object[]> IDLE_FIDGETS = new ConcurrentHashMap<>();

    private static final Set<UUID> CARAMEL_SQUISHING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, boolean[]> CARAMEL_VISUALS = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> CANDICORN_STABS = new ConcurrentHashMap<>();
    private static final Set<UUID> CANDICORN_CHARGING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CANDICORN_SADDLED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Float> CANDICORN_METERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> TREMORSAURUS_RIDE_METERS = new ConcurrentHashMap<>();

    private static final Map<UUID, TremorsaurusRide> TREMORSAURUS_RIDES = new ConcurrentHashMap<>();
    /** Per-player ride state for the Atlatitan morph; see {@link AtlatitanRide}. */
    private static final Map<UUID, AtlatitanRide> ATLATITAN_RIDES = new ConcurrentHashMap<>();
    /** Per-player ride state for the Subterranodon morph; see {@link SubterranodonRide}. */
    private static final Map<UUID, SubterranodonRide> SUBTERRANODON_RIDES = new ConcurrentHashMap<>();
    /** Per-player ride state for the Vallumraptor morph; see {@link VallumraptorRide}. */
    private static final Map<UUID, VallumraptorRide> VALLUMRAPTOR_RIDES = new ConcurrentHashMap<>();
    /** Per-player ride state for the Tremorzilla morph; see {@link TremorzillaRide}. */
    private static final Map<UUID, TremorzillaRide> TREMORZILLA_RIDES = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> TREMORZILLA_RIDE_METERS = new ConcurrentHashMap<>();
    /** Per-player gummy color for the morph. */
    private static final Map<UUID, Integer> GUMMY_COLORS = new ConcurrentHashMap<>();
    /** Players whose morphed fish is currently in the bucket state. */
    private static final Set<UUID> BUCKETED_FISH = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> FISH_FLYING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> BEACHED = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> SERVER_BEACHED = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> BEACH_SNAP = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> BEACH_MORPH_ARM = new ConcurrentHashMap<>();

    private static final Map<UUID, FishBounce> FISH_BOUNCES = new ConcurrentHashMap<>();

    private static final Set<UUID> RADGILL_IN_ACID = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> RADGILL_BITES = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> GUMMY_BEAR_ANIMS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUMMY_BEAR_HELD = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUMMY_BEAR_DIGESTING = new ConcurrentHashMap<>();
    private static final Set<UUID> GUMMY_BEAR_SLEEPING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> GUMMY_BEAR_DANCING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> GUMMY_BEAR_PREV_HELD = new ConcurrentHashMap<>();

    private static final Map<UUID, GumbeeperState> GUMBEEPER_STATES = new ConcurrentHashMap<>();

    private static final Map<UUID, NotorState> NOTOR_STATES = new ConcurrentHashMap<>();

    private static final Map<UUID, MagnetronState> MAGNETRON_STATES = new ConcurrentHashMap<>();
    /** Per-player selected weapon for the Teletor morph. */
    private static final Map<UUID, Integer> TELETOR_WEAPONS = new ConcurrentHashMap<>();

    private static final Map<UUID, BrainiacState> BRAINIAC_STATES = new ConcurrentHashMap<>();

    private static final Map<UUID, NucleeperState> NUCLEEPER_STATES = new ConcurrentHashMap<>();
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
    /**
     * Maps a dummy's entity id back to its player. Entries are added in getDummy and removed in
     * dropDummy.
     */
    private static final Map<Integer, UUID> DUMMY_OWNERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ALT_SKINS = new ConcurrentHashMap<>();
    private static final Map<UUID, int[]> ABILITIES = new ConcurrentHashMap<>();
    private static final int ABILITY_RIGHT_SLASH = 0;
    private static final int ABILITY_LEFT_SLASH = 1;
    private static final int ABILITY_BITE = 2;
    private static final int ABILITY_GROUND_SMASH = 3;
    private static final int ABILITY_LEFT_PICKUP = 4;
    private static final int ABILITY_RIGHT_PICKUP = 5;
    private static final int ABILITY_SONIC_BLAST = 6;
    private static final int ABILITY_SONIC_SCREECH = 7;
    private static final int ABILITY_SUMMON = 8;
    private static final Map<UUID, Integer> CHARGE_CROUCH = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GRABBED = new ConcurrentHashMap<>();
    private static final Set<UUID> DARKNESS_ACTIVE = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> STUNNED = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> BURROWED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Vec3> BURROW_ANCHOR = new ConcurrentHashMap<>();
    private static final int BURROW_TRANSITION_TICKS = 14;
    private static final Map<UUID, Integer> BURROW_TRANSITION = new ConcurrentHashMap<>();
    private static final Map<UUID, int[]> UNDER_ATTACKS = new ConcurrentHashMap<>();
    private static final Map<UUID, int[]> CORRODENT_BITES = new ConcurrentHashMap<>();
    private static final Map<UUID, int[]> VESPER_BITES = new ConcurrentHashMap<>();
    /** Players whose Vesper morph is currently hanging. */
    private static final Set<UUID> VESPER_HANGING = ConcurrentHashMap.newKeySet();
    /** Players whose Corrodent morph is currently digging. */
    private static final Set<UUID> CORRODENT_DIGGING = ConcurrentHashMap.newKeySet();
    /** Players whose Corrodent morph is currently afraid. */
    private static final Set<UUID> CORRODENT_AFRAID = ConcurrentHashMap.newKeySet();
    /** Players whose Gum Worm morph is currently digging. */
    private static final Set<UUID> GUM_WORM_DIGGING = ConcurrentHashMap.newKeySet();
    /** Players whose Gum Worm morph is currently biting. */
    private static final Set<UUID> GUM_WORM_BITING = ConcurrentHashMap.newKeySet();
    /** Players whose Gum Worm morph is currently leaping. */
    private static final Set<UUID> GUM_WORM_LEAPING = ConcurrentHashMap.newKeySet();
    /** Per-player ritual pose, one of the {@code RITUAL_*} constants. */
    private static final Map<UUID, Integer> RITUAL_POSE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> RITUAL_VICTIM = new ConcurrentHashMap<>();
    /** Game time before which a player's morph must not render; see {@link #delayMorphReveal}. */
    private static final Map<UUID, Long> MORPH_REVEAL_AT = new ConcurrentHashMap<>();
    /** Ticks a freshly-assigned morph stays hidden. */
    public static final int MORPH_REVEAL_DELAY = 10;
    public static final int RITUAL_NONE = 0;
    public static final int RITUAL_CARRYING = 1;
    public static final int RITUAL_PRAYING = 2;
    public static final int RITUAL_SACRIFICE = 3;

    private ClientMorphData() {
    }

    /**
     * Set or clear {@code player}'s morph. A {@code null} type clears every piece of per-player morph state.
     */
    public static void setMorph(UUID player, MorphType type, int gummyColor) {
        if (type != null) {
            MorphType prev = TYPES.put(player, type);
            // A negative color means "none" and removes any stored color.
            if (gummyColor >= 0) {
                GUMMY_COLORS.put(player, gummyColor);
            } else {
                GUMMY_COLORS.remove(player);
            }
            // Re-sending the same type keeps the dummy, the beach state and the vision hook
            // untouched. Only the gummy color above is refreshed on every call.
            if (prev != type) {
                dropDummy(player); // re-create the dummy on next access for the new type
                // The beach state is cleared before armMorphBeachSnap runs, so that a fresh arming
                // for the new type is not wiped out straight away.
                BEACHED.remove(player);
                BEACH_SNAP.remove(player);
                BEACH_MORPH_ARM.remove(player);
                FISH_BOUNCES.remove(player);
                armMorphBeachSnap(player, type);
                MorphVision.onMorphed(player, type);
            }
        } else {
            // Only a null type resets ability, ride and animation state. Switching directly from
            // one type to another keeps those entries.
            TYPES.remove(player);
            dropDummy(player);
            ABILITIES.remove(player);
            GRABBED.remove(player);
            CHARGE_CROUCH.remove(player);
            DARKNESS_ACTIVE.remove(player);
            STUNNED.remove(player);
            BURROWED.remove(player);
            BURROW_ANCHOR.remove(player);
            BURROW_TRANSITION.remove(player);
            UNDER_ATTACKS.remove(player);
            WATCHER_ATTACKS.remove(player);
            WATCHER_SHADE.remove(player);
            CORRODENT_BITES.remove(player);
            CORRODENT_DIGGING.remove(player);
            CORRODENT_AFRAID.remove(player);
            GUM_WORM_DIGGING.remove(player);
            GUM_WORM_BITING.remove(player);
            GUM_WORM_LEAPING.remove(player);
            LEAP_CHARGING.remove(player);
            REPLICATED_YAW.remove(player);
            GUMBEEPER_STATES.remove(player);
            GUMMY_COLORS.remove(player);
            VESPER_BITES.remove(player);
            VESPER_HANGING.remove(player);
            RITUAL_POSE.remove(player);
            RITUAL_VICTIM.remove(player);
            MORPH_REVEAL_AT.remove(player);
            BRAINIAC_STATES.remove(player);
            NUCLEEPER_STATES.remove(player);
            GAMMAROACH_STATES.remove(player);
            TREMORSAURUS_STATES.remove(player);
            GROTTOCERATOPS_STATES.remove(player);
            TREMORZILLA_STATES.remove(player);
            TREMORZILLA_BEAM_SOUNDS.remove(player);
            TREMORZILLA_RIDES.remove(player);
            TREMORZILLA_RIDE_METERS.remove(player);
            TremorzillaBodyYaw.clear(player);
            LUXTRUCTOSAURUS_STATES.remove(player);
            ATLATITAN_STATES.remove(player);
            RELICHEIRUS_STATES.remove(player);
            SUBTERRANODON_STATES.remove(player);
            TRILOCARIS_STATES.remove(player);
            GOLDEN_FROG_STATES.remove(player);
            VALLUMRAPTOR_STATES.remove(player);
            SauropodBodyYaw.clear(player);
            SauropodGait.clear(player);
            ATLATITAN_RIDES.remove(player);
            SUBTERRANODON_RIDES.remove(player);
            VALLUMRAPTOR_RIDES.remove(player);
            RAYCAT_ABSORBS.remove(player);
            RADGILL_IN_ACID.remove(player);
            RADGILL_BITES.remove(player);
            NUCLEEPER_FUSE_SOUNDS.remove(player);
            BUCKETED_FISH.remove(player);
            FISH_BOUNCES.remove(player);
            FISH_FLYING.remove(player);
            BEACHED.remove(player);
            SERVER_BEACHED.remove(player);
            BEACH_SNAP.remove(player);
            BEACH_MORPH_ARM.remove(player);
            GUMMY_BEAR_ANIMS.remove(player);
            GUMMY_BEAR_HELD.remove(player);
            GUMMY_BEAR_DIGESTING.remove(player);
            GUMMY_BEAR_SLEEPING.remove(player);
            GUMMY_BEAR_DANCING.remove(player);
            GUMMY_BEAR_PREV_HELD.remove(player);
            GINGERBREAD_SWINGS.remove(player);
            GINGERBREAD_LIMBS.remove(player);
            GINGERBREAD_DANCING.remove(player);
            GINGERBREAD_JUMPS.remove(player);
            GINGERBREAD_AIR.remove(player);
            IDLE_FIDGETS.remove(player);
            CARAMEL_SQUISHING.remove(player);
            CARAMEL_VISUALS.remove(player);
            CANDICORN_STABS.remove(player);
            CANDICORN_CHARGING.remove(player);
            CANDICORN_SADDLED.remove(player);
            CANDICORN_METERS.remove(player);
            TREMORSAURUS_RIDE_METERS.remove(player);
            TREMORSAURUS_RIDES.remove(player);
            BOUNDROID_LATCHED.remove(player);
            BOUNDROID_DAZE.remove(player);
            BOUNDROID_COMPANION.remove(player);
            BOUNDROID_STEP_TIME.remove(player);
            NOTOR_STATES.remove(player);
            MAGNETRON_STATES.remove(player);
            TELETOR_WEAPONS.remove(player);
            SEA_PIG_MEALS.remove(player);
            TRIPODFISH_STANDING.remove(player);
            MINE_GUARDIAN_EXPLODING.remove(player);
            MINE_GUARDIAN_SCANNING.remove(player);
            MINE_GUARDIAN_EYE_CLOSED.remove(player);
            HULLBREAKER_STATES.remove(player);
            HullbreakerBodyYaw.clear(player);
            DEEP_ONE_ACTIONS.remove(player);
            DEEP_ONE_WEAPON_OUT.remove(player);
            DEEP_ONE_MAGE_BUBBLED.remove(player);
            DEEP_ONE_SPIN_SETTLE.remove(player);
            DEEP_ONE_SPIN_RESIDUAL.remove(player);
            ALT_SKINS.remove(player);
        }
        // The player's bounding box changes with the morph — refresh its dimensions.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level loaded, or with the player entity not present in it, the morph is still
        // recorded but the dimension refresh is skipped.
        if (level != null) {
            Player entity = level.m_46003_(player);
            if (entity != null) {
                entity.m_6210_();
            }
        }
    }

    /** Whether {@code player} currently has a morph active. */
    public static boolean isMorphed(UUID player) {
        return TYPES.containsKey(player);
    }

    /** Drop the current render-dummy (if any) so a new type / disconnect re-creates it fresh. */
    private static void dropDummy(UUID player) {
        Mob old = DUMMIES.remove(player);
        if (old != null) {
            // DUMMY_OWNERS is the reverse of DUMMIES, keyed by entity id, and it is pruned
            // together with it so getDummyOwner never answers for a dropped dummy.
            DUMMY_OWNERS.remove(old.m_19879_());
        }
    }

    /** The player whose render-dummy has the entity id {@code dummyId}, or {@code null}. */
    public static UUID getDummyOwner(int dummyId) {
        return DUMMY_OWNERS.get(dummyId);
    }

    /** The morph type for {@code player}, or {@code null} if they have no morph. */
    public static MorphType getType(UUID player) {
        return TYPES.get(player);
    }

    public static boolean isForsaken(UUID player) {
        // This is null-safe: an unmorphed player returns false.
        return TYPES.get(player) == MorphType.FORSAKEN;
    }

    /**
     * Delay {@code player}'s morph from rendering for {@link #MORPH_REVEAL_DELAY} ticks. Does not drop the
     * dummy; only the render is gated.
     */
    public static void delayMorphReveal(UUID player) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level loaded, nothing is recorded and the morph renders at once. For example, a
        // call at game time 1000 stores 1010, so the morph stays hidden through time 1009.
        if (level != null) MORPH_REVEAL_AT.put(player, level.m_46467_() + MORPH_REVEAL_DELAY);
    }

    /**
     * Whether {@code player}'s morph should render right now. {@code false} while they are still inside the
     * reveal delay; {@code true} once it has elapsed or when no delay is pending, clearing the stale entry.
     */
    public static boolean shouldRenderMorph(UUID player) {
        if (!TYPES.containsKey(player)) return false; // no morph → nothing to render
        Long revealAt = MORPH_REVEAL_AT.get(player);
        if (revealAt == null) return true; // no pending delay → render immediately
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // If the level is gone while a delay is pending, this falls through and the pending delay
        // is cleared, so the morph renders.
        if (level != null && level.m_46467_() < revealAt) return false;
        // A query that runs during rendering also removes the expired entry, so the map only ever
        // holds delays that are still pending.
        MORPH_REVEAL_AT.remove(player); // delay elapsed → reveal and clear
        return true;
    }

    /** Every player that currently has a morph. */
    public static Set<UUID> morphedPlayers() {
        // This returns the live key view of the concurrent map, not a copy. Callers see later
        // morph changes, and removing a key through it removes that player's morph type.
        return TYPES.keySet();
    }

    // --- Render-dummy lifecycle ---------------------------------------------------------------------------

    /**
     * Lazily-created render-dummy of {@code player}'s morph type, or {@code null} if they have no morph or the
     * dummy could not be created (the morph is then dropped). One dummy is cached per player and re-created
     * only when the morph type or level changes.
     */
    public static Mob getDummy(Player player) {
        UUID id = player.m_20148_();
        MorphType type = TYPES.get(id);
        if (type == null) return null;
        Level level = player.m_9236_();
        Mob dummy = DUMMIES.get(id);
        // The cached dummy is reused only while it lives in the same level instance as the player
        // and still has the morph's entity type. A dimension change or a type mismatch falls
        // through and builds a fresh one.
        if (dummy != null && dummy.m_9236_() == level && dummy.m_6095_() == type.entityType()) return dummy;
        try {
            Mob created = (Mob) type.entityType().m_20615_(level);
            if (created == null) {
                // A null here is turned into an exception so it takes the same path as every other
                // creation failure: logged, and the morph dropped.
                throw new IllegalStateException("EntityType.create returned null for " + type.id);
            }
            created.m_21557_(type != MorphType.UNDERZEALOT);
            created.m_20225_(type != MorphType.CORRODENT && type != MorphType.GUM_WORM && type != MorphType.NOTOR
                    && type != MorphType.FERROUSLIME && type != MorphType.NUCLEEPER && type != MorphType.TREMORZILLA);
            // These four types get the mixin's first-tick flag cleared on the freshly created
            // dummy.
            if (type == MorphType.FERROUSLIME || type == MorphType.LUXTRUCTOSAURUS || type == MorphType.ATLATITAN
                    || type == MorphType.TREMORZILLA) {
                ((EntityFirstTickAccessor) created).acmorph$setFirstTick(false);
            }
            // The id has to be assigned before the next line, because DUMMY_OWNERS is keyed by
            // entity id and an earlier registration would be filed under the wrong id.
            created.m_20234_(nextDummyId());
            DUMMY_OWNERS.put(created.m_19879_(), id);
            initBurrowState(created, id);
            initCorrodentState(created, id);
            if (created instanceof BoundroidWinchEntity winch) {
                // The latch state is copied from the per-player set when the dummy is created, so
                // a re-created dummy matches the current state instead of the entity's default.
                winch.setLatched(BOUNDROID_LATCHED.contains(id));
            }
            if (created instanceof DinosaurEntity dino) {
                // The alt skin is applied at creation for the same reason: a fresh dummy must
                // reflect the player's stored choice.
                dino.setAltSkin(getAltSkin(id));
            }
            // Order matters here: seedTailYaw reads the body yaw that seedRotation writes, and
            // seedPartChain lays the parts out from the already placed and rotated dummy. Moving
            // either call earlier seeds them from default values.
            seedPosition(created, player);
            seedRotation(created, player);
            seedTailYaw(created, id);
            if (type == MorphType.LUXTRUCTOSAURUS || type == MorphType.ATLATITAN || type == MorphType.TREMORZILLA
                    || type == MorphType.HULLBREAKER || type == MorphType.GOSSAMER_WORM) {
                seedPartChain(created);
            }
            // The dummy is cached only after every seeding step has succeeded, so an exception in
            // any of them leaves no half-built dummy behind.
            DUMMIES.put(id, created);
            return created;
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.error("Failed to create render-dummy ({}) for {}", type.id, id, t);
            // On any failure the morph type is dropped, so isMorphed turns false and later calls
            // return null at the type check. That keeps a broken type from retrying and logging on
            // every frame. All other per-player state is left as it is.
            TYPES.remove(id);
            return null;
        }
    }

    /** Place the dummy at the player, with no interpolation from its origin. */
    private static void seedPosition(Mob dummy, Player player) {
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dummy.f_19854_ = player.m_20185_();
        dummy.f_19855_ = player.m_20186_();
        dummy.f_19856_ = player.m_20189_();
        dummy.f_19790_ = player.m_20185_();
        dummy.f_19791_ = player.m_20186_();
        dummy.f_19792_ = player.m_20189_();
    }

    /** Face the dummy the way the player's head faces, current and previous values alike. */
    private static void seedRotation(Mob dummy, Player player) {
        float yaw = player.m_6080_();
        dummy.f_20883_ = yaw;
        dummy.f_20884_ = yaw;
        dummy.f_20885_ = yaw;
        dummy.f_20886_ = yaw;
        dummy.m_146922_(yaw);
        dummy.f_19859_ = yaw;
        dummy.m_146926_(player.m_146909_());
        dummy.f_19860_ = player.m_146909_();
    }

    /** Line up the tail of tailed dinosaurs with the body so it doesn't swing in on the first frames. */
    private static void seedTailYaw(Mob dummy, UUID id) {
        // The body yaw written by seedRotation is used here, so both tail yaws and the per-player
        // state begin aligned with the body.
        float yaw = dummy.f_20883_;
        if (dummy instanceof VallumraptorEntity) {
            resolveVallumraptorFields();
            setFloatField(vallumraptorTailYawField, dummy, yaw);
            setFloatField(vallumraptorPrevTailYawField, dummy, yaw);
            // computeIfAbsent keeps any existing state and only overwrites the tail fields. The
            // seeded flag records that the tail already matches the body.
            VallumraptorState state = VALLUMRAPTOR_STATES.computeIfAbsent(id, key -> new VallumraptorState());
            state.tailYaw = yaw;
            state.prevTailYaw = yaw;
            state.tailYawSeeded = true;
        } else if (dummy instanceof SubterranodonEntity) {
            resolveSubterranodonFields();
            setFloatField(subterranodonTailYawField, dummy, yaw);
            setFloatField(subterranodonPrevTailYawField, dummy, yaw);
            SubterranodonState state = SUBTERRANODON_STATES.computeIfAbsent(id, key -> new SubterranodonState());
            state.tailYaw = yaw;
            state.prevTailYaw = yaw;
            state.tailYawSeeded = true;
        }
    }

    /**
     * Lay out a multipart dummy's parts once (legs, then the entity's own {@code tickMultipart}) and pin their
     * previous positions, so the parts start in place instead of trailing in from the origin.
     */
    private static void seedPartChain(Mob dummy) {
        PartEntity<?>[] parts = dummy.getParts();
        // A multipart type with no parts, or a null array, skips the whole layout.
        if (parts != null && parts.length != 0) {
            if (dummy instanceof SauropodBaseEntity sauropod) {
                // A leg solver failure is ignored so the tickMultipart layout below is still
                // attempted.
                try {
                    sauropod.legSolver.update(sauropod, sauropod.f_20883_, sauropod.m_6134_());
                } catch (Throwable e) {
                }
            }
            try {
                Method tickMultipart = null;
                // getDeclaredMethod only sees methods declared on that exact class, so the search
                // walks up the superclass chain. It stops at the first, most derived, declaration.
                for (Class<?> c = dummy.getClass(); c != null && tickMultipart == null; c = c.getSuperclass()) {
                    try {
                        tickMultipart = c.getDeclaredMethod("tickMultipart");
                    } catch (NoSuchMethodException e) {
                    }
                }
                if (tickMultipart != null) {
                    // The method may not be public; without this the invoke throws and the parts
                    // are never laid out.
                    tickMultipart.setAccessible(true);
                    tickMultipart.invoke(dummy);
                }
            } catch (Throwable e) {
            }
            // Previous positions are set equal to the current ones so the first rendered frame has
            // nothing to interpolate from.
            for (PartEntity<?> part : parts) {
                part.f_19854_ = part.m_20185_();
                part.f_19855_ = part.m_20186_();
                part.f_19856_ = part.m_20189_();
                part.f_19790_ = part.m_20185_();
                part.f_19791_ = part.m_20186_();
                part.f_19792_ = part.m_20189_();
            }
        }
    }

    /** The player's render-dummy if it is a Forsaken, else {@code null}. */
    public static ForsakenEntity getForsaken(Player player) {
        // This may create the dummy as a side effect, and it returns null for a player who is
        // unmorphed or morphed into anything else.
        return getDummy(player) instanceof ForsakenEntity forsaken ? forsaken : null;
    }
}

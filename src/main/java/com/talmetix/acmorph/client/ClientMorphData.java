package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.CandicornChargeParticle;
import com.github.alexmodguy.alexscaves.client.render.entity.LuxtructosaurusRenderer;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACFrogRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.MagneticWeaponEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.HullbreakerBodyYaw;
import com.talmetix.acmorph.HullbreakerChain;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.TremorzillaTailChain;
import com.talmetix.acmorph.mixin.LivingEntityAccessor;
import com.talmetix.acmorph.mixin.client.EntityFirstTickAccessor;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.GossamerWormAbilities;
import com.talmetix.acmorph.server.LanternfishAbilities;
import com.talmetix.acmorph.server.MineGuardianAbilities;
import com.talmetix.acmorph.server.MorphProgression;
import com.talmetix.acmorph.server.RadgillAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.random.RandomGenerator;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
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
@SuppressWarnings("unchecked")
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
            Mob created = type.entityType().m_20615_(level);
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

    private static final Map<UUID, int[]> RADIATION = new ConcurrentHashMap<>();

    private static final Map<UUID, BlockPos> CORRODENT_FEAR_SOURCES = new ConcurrentHashMap<>();

    private static final Map<UUID, int[]> LICOWITCH_CASTS = new ConcurrentHashMap<>();

    private static final Map<UUID, Vec3> LICOWITCH_TELEPORTS = new ConcurrentHashMap<>();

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
            ? ACParticleRegistry.DINOSAUR_TRANSFORMATION_TECTONIC.get()
            : ACParticleRegistry.DINOSAUR_TRANSFORMATION_AMBER.get();
        // nextInt(5) yields 0 to 4, so 15 to 19 particles are spawned.
        int count = 15 + level.f_46441_.m_188503_(5);
        for (int i = 0; i < count; i++) {
            // Each particle starts at the player's x and z at half its height. The player's entity
            // id goes in the first velocity argument and the other two are zero.
            level.m_7106_(options, entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(), entity.m_19879_(), 0.0, 0.0);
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
            BURROW_TRANSITION.put(player, BURROW_TRANSITION_TICKS);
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
        ABILITIES.put(player, new int[]{left ? ABILITY_LEFT_SLASH : ABILITY_RIGHT_SLASH, 0});
    }

    public static void startBite(UUID player) {
        ABILITIES.put(player, new int[]{ABILITY_BITE, 0});
    }

    public static void startGroundSmash(UUID player) {
        ABILITIES.put(player, new int[]{ABILITY_GROUND_SMASH, 0});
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
        if (entityId >= 0 && (abilityCode == ABILITY_LEFT_PICKUP || abilityCode == ABILITY_RIGHT_PICKUP)) {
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
        if (ability == null || ability[0] != ABILITY_LEFT_PICKUP && ability[0] != ABILITY_RIGHT_PICKUP) {
            return null;
        }
        return new int[]{ability[0] == ABILITY_LEFT_PICKUP ? 1 : 0, ability[1]};
    }

    /**
     * Counts both a running ability and a charge crouch as acting.
     */
    public static boolean isForsakenActing(UUID player) {
        return ABILITIES.containsKey(player) || CHARGE_CROUCH.containsKey(player);
    }


	// ── abilities ──────────────────────────────────────────────────────────

	/** Maps an ability code to its Forsaken animation. */
	private static Animation animationFor(int code)
	{
		// Codes outside 1..8, including 0, fall back to RIGHT_SLASH.
		return switch (code)
		{
			case ABILITY_LEFT_SLASH -> ForsakenEntity.ANIMATION_LEFT_SLASH;

			case ABILITY_BITE -> ForsakenEntity.ANIMATION_BITE;

			case ABILITY_GROUND_SMASH -> ForsakenEntity.ANIMATION_GROUND_SMASH;

			case ABILITY_LEFT_PICKUP -> ForsakenEntity.ANIMATION_LEFT_PICKUP;

			case ABILITY_RIGHT_PICKUP -> ForsakenEntity.ANIMATION_RIGHT_PICKUP;

			case ABILITY_SONIC_BLAST -> ForsakenEntity.ANIMATION_SONIC_BLAST;

			case ABILITY_SONIC_SCREECH -> ForsakenEntity.ANIMATION_SONIC_ATTACK;

			case ABILITY_SUMMON -> ForsakenEntity.ANIMATION_SUMMON;

			default -> ForsakenEntity.ANIMATION_RIGHT_SLASH;
		};
	}

	/** Client-side screen shake magnitude for this player's current ability. */
	public static float abilityScreenShake(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			return 0f;
		}
		return switch (ability[0])
		{
			// The ground smash shakes fully on ticks 10 to 15, and the sonic abilities on ticks 10
			// to 30.
			case ABILITY_GROUND_SMASH -> shakeCurve(ability[1], 10, 15); // GROUND_SMASH
			case ABILITY_SONIC_BLAST, ABILITY_SONIC_SCREECH -> shakeCurve(ability[1], 10, 30); // SONIC
			default -> 0f;
		};
	}

	/**
	 * Full shake (1) from start to end inclusive, then three fade ticks. With end 15: tick 16
	 * gives 0.66, tick 17 gives 0.32, tick 18 would go to -0.02 and is clamped to 0, and later
	 * ticks give 0.
	 */
	private static float shakeCurve(int tick, int start, int end)
	{
		if (tick >= start && tick <= end)
		{
			return 1f;
		}
		if (tick > end && tick <= end + 3)
		{
			return Math.max(0f, 1f - (0.34f * (tick - end)));
		}
		return 0f;
	}

	/** True on the ground-smash tick that spawns debris. */
	public static boolean isGroundSmashDebrisTick(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		// Matches only one tick, because the ability tick advances by exactly 1 per advanceAbility
		// call.
		return ability != null && ability[0] == ABILITY_GROUND_SMASH && ability[1] == 12;
	}

	/** True on ticks where the sonic wave fires (every 4 ticks in the active window). */
	public static boolean isSonicWaveTick(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		// Only the two sonic codes fire waves.
		if (ability == null || (ability[0] != ABILITY_SONIC_BLAST && ability[0] != ABILITY_SONIC_SCREECH))
		{
			return false;
		}
		int tick = ability[1];
		// With the tick advanced once per call, the matching ticks are 12, 16, 20, 24 and 28,
		// which gives five waves. Ticks 10 and 30 are in range but not multiples of 4.
		return tick >= 10 && tick <= 30 && (tick % 4 == 0);
	}

	/** SONIC_BLAST specifically, as opposed to SONIC_ATTACK. */
	public static boolean isSonicBlast(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		return ability != null && ability[0] == ABILITY_SONIC_BLAST;
	}

	/** True while the player is casting SUMMON. */
	public static boolean isForsakenRising(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		return ability != null && ability[0] == ABILITY_SUMMON;
	}

	// ── darkness ───────────────────────────────────────────────────────────
	/** Drives the Forsaken darkness-ability visual for one player. */
	public static void setDarkness(UUID player, boolean active)
	{
		if (active)
		{
			DARKNESS_ACTIVE.add(player);
		}
		else
		{
			DARKNESS_ACTIVE.remove(player);
		}
	}

	// ── stunned ────────────────────────────────────────────────────────────
	/** Sets or clears a player's stun; clearing also removes the local STUNNED effect. */
	public static void setStunned(UUID player, boolean stunned)
	{
		if (stunned)
		{
			STUNNED.add(player);
		}
		else
		{
			STUNNED.remove(player);
			ClientLevel lvl = Minecraft.m_91087_().f_91073_;
			// No level loaded means there is no entity to strip the effect from, and only the set
			// entry is cleared.
			Player ent = lvl == null ? null : lvl.m_46003_(player);
			if (ent != null)
			{
				ent.m_21195_(ACEffectRegistry.STUNNED.get());
			}
		}
	}

	// ── radiation glow ─────────────────────────────────────────────────────

	/** Sets (amplifier >= 0) or clears (amplifier < 0) a player's radiation visual. */
	public static void setRadiationGlow(UUID id, int amplifier, int duration)
	{
		if (amplifier < 0)
		{
			// A negative amplifier clears the entry, so the next reconcile removes the local
			// effect.
			RADIATION.remove(id);
		}
		else
		{
			RADIATION.put(id, new int[]{amplifier, duration});
		}
	}

	/**
	 * Keeps a client-side IRRADIATED effect on another player in step with their tracked
	 * radiation state. The local player is skipped.
	 */
	public static void reconcileRadiationGlow(Player player)
	{
		if (player == Minecraft.m_91087_().f_91074_)
		{
			return;
		}
		MobEffect irradiated = ACEffectRegistry.IRRADIATED.get();
		int[] state = RADIATION.get(player.m_20148_());
		MobEffectInstance local = player.m_21124_(irradiated);
		// With no tracked state, any leftover local effect is removed, so the glow ends when the
		// tracked state is cleared.
		if (state == null)
		{
			if (local != null)
			{
				player.m_6234_(irradiated);
			}
			return;
		}
		// Refresh when missing, when the amplifier changed or when it is about to run out.
		if (local == null || local.m_19564_() != state[0]
				|| local.m_19557_() < 40)
		{
			// The duration is at least 100 ticks, and the refresh below 40 comes first. For
			// example, a tracked duration of 20 is applied as 100 and reapplied once fewer than 40
			// ticks remain. The three false flags keep it ambient-free, particle-free and
			// iconless.
			player.m_147215_(new MobEffectInstance(
					irradiated, Math.max(state[1], 100), state[0], false, false, false), null);
		}
	}

	/** True while a player is stunned. */
	public static boolean isStunned(UUID id)
	{
		return STUNNED.contains(id);
	}

	/** Puts the player's leap crouch or current ability animation on the Forsaken dummy. */
	public static void applyAbilityToDummy(UUID id, ForsakenEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		// A crouch frame overrides any ability. The ability tick still advances in advanceAbility
		// while it is hidden, so the ability can end unseen behind the crouch.
		Integer crouchFrame = CHARGE_CROUCH.get(id);
		if (crouchFrame != null)
		{
			dummy.setAnimation(ForsakenEntity.ANIMATION_PREPARE_JUMP);
			dummy.setAnimationTick(crouchFrame);
			return;
		}
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			// Only this morph's ability or crouch animations are cleared, so other animations on
			// the dummy are left as they are.
			if (isAbilityAnimation(dummy.getAnimation())
					|| dummy.getAnimation() == ForsakenEntity.ANIMATION_PREPARE_JUMP)
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(animationFor(ability[0]));
		dummy.setAnimationTick(ability[1]);
	}

	/** Advances this player's ability animation by one client tick. */
	public static void advanceAbility(UUID id, ForsakenEntity dummy)
	{
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			return;
		}
		// The frame is applied before the tick is incremented, so frames 0 through the animation's
		// duration are each shown once. The entry is dropped when the tick reaches duration + 1.
		applyAbilityToDummy(id, dummy);
		// The array is mutated in place inside the map, so every reader of this entry sees the new
		// tick without a put.
		ability[1]++;
		if (ability[1] > animationFor(ability[0]).getDuration())
		{
			// GRABBED is cleared together with the ability. This is the only place shown that
			// removes its entry.
			ABILITIES.remove(id);
			GRABBED.remove(id);
			if (dummy != null && isAbilityAnimation(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	private static boolean isAbilityAnimation(Animation animation)
	{
		return animation == ForsakenEntity.ANIMATION_LEFT_SLASH
				|| animation == ForsakenEntity.ANIMATION_RIGHT_SLASH
				|| animation == ForsakenEntity.ANIMATION_BITE
				|| animation == ForsakenEntity.ANIMATION_GROUND_SMASH
				|| animation == ForsakenEntity.ANIMATION_LEFT_PICKUP
				|| animation == ForsakenEntity.ANIMATION_RIGHT_PICKUP
				|| animation == ForsakenEntity.ANIMATION_SONIC_BLAST
				|| animation == ForsakenEntity.ANIMATION_SONIC_ATTACK
				|| animation == ForsakenEntity.ANIMATION_SUMMON;
	}

	// ── arm animation ──────────────────────────────────────────────────────
	private static Field raiseLeftArmField;

	private static Field prevRaiseLeftArmField;

	private static Field raiseRightArmField;

	private static Field prevRaiseRightArmField;

	private static boolean armFieldsResolved;

	private static void resolveArmFields()
	{
		if (armFieldsResolved)
		{
			return;
		}
		// Marked resolved before the lookup, so a failed lookup is logged once and never retried.
		// The fields then stay unusable for the rest of the session.
		armFieldsResolved = true;
		try
		{
			raiseLeftArmField = ForsakenEntity.class.getDeclaredField("raiseLeftArmProgress");
			prevRaiseLeftArmField = ForsakenEntity.class.getDeclaredField("prevRaiseLeftArmProgress");
			raiseRightArmField = ForsakenEntity.class.getDeclaredField("raiseRightArmProgress");
			prevRaiseRightArmField = ForsakenEntity.class.getDeclaredField("prevRaiseRightArmProgress");
			for (Field f : new Field[]{
					raiseLeftArmField,
					prevRaiseLeftArmField,
					raiseRightArmField,
					prevRaiseRightArmField
			})
			{
				f.setAccessible(true);
			}
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken raised-arm fields; slash arm animation disabled.",
					t);
		}
	}

	/**
	 * Advances the dummy's raised-arm progress: an arm is raised for [LEFT/RIGHT]_SLASH
	 * and [LEFT/RIGHT]_PICKUP, both for GROUND_SMASH, and lowered otherwise.
	 */
	public static void updateRaisedArms(ForsakenEntity dummy)
	{
		resolveArmFields();
		// A null field means resolution failed, so arm animation is skipped for the session.
		if (raiseLeftArmField == null)
		{
			return;
		}
		try
		{
			float left = raiseLeftArmField.getFloat(dummy);
			float right = raiseRightArmField.getFloat(dummy);
			// The previous value is saved before the change, so prev and current always differ by
			// at most one step.
			prevRaiseLeftArmField.setFloat(dummy, left);
			prevRaiseRightArmField.setFloat(dummy, right);
			boolean raisingLeft = isRaisingArm(dummy, true);
			boolean raisingRight = isRaisingArm(dummy, false);
			// Progress is kept in 0..10 and moves 1 per call, so a full raise or drop takes 10
			// calls.
			if (raisingLeft && left < 10f)
			{
				left += 1f;
			}
			else if (!raisingLeft && left > 0f)
			{
				left -= 1f;
			}
			if (raisingRight && right < 10f)
			{
				right += 1f;
			}
			else if (!raisingRight && right > 0f)
			{
				right -= 1f;
			}
			raiseLeftArmField.setFloat(dummy, left);
			raiseRightArmField.setFloat(dummy, right);
		}
		catch (Throwable ignored)
		{
		}
	}

	private static boolean isRaisingArm(ForsakenEntity dummy, boolean left)
	{
		Animation anim = dummy.getAnimation();
		// Any playing animation, not only arm ones, lowers both arms during its last five ticks.
		// With a duration of 20, lowering starts at tick 16.
		if (anim != IAnimatedEntity.NO_ANIMATION && anim != null
				&& dummy.getAnimationTick() > anim.getDuration() - 5)
		{
			return false;
		}
		if (anim == ForsakenEntity.ANIMATION_GROUND_SMASH)
		{
			return true; // both arms raised
		}
		if (left)
		{
			return anim == ForsakenEntity.ANIMATION_LEFT_SLASH
					|| anim == ForsakenEntity.ANIMATION_LEFT_PICKUP;
		}
		return anim == ForsakenEntity.ANIMATION_RIGHT_SLASH || anim == ForsakenEntity.ANIMATION_RIGHT_PICKUP;
	}

	// ── run animation ──────────────────────────────────────────────────────
	private static Field runProgressField;

	private static Field prevRunProgressField;

	private static boolean runFieldsResolved;

	private static void resolveRunFields()
	{
		if (runFieldsResolved)
		{
			return;
		}
		runFieldsResolved = true;
		try
		{
			runProgressField = ForsakenEntity.class.getDeclaredField("runProgress");
			runProgressField.setAccessible(true);
			prevRunProgressField = ForsakenEntity.class.getDeclaredField("prevRunProgress");
			prevRunProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken run-progress fields; run animation disabled.", t);
		}
	}

	/**
	 * Drives the dummy's run pose: toggles {@code setRunning} and eases the
	 * {@code runProgress} field toward 5 while sprinting and back to 0 otherwise.
	 */
	public static void advanceRunAnimation(ForsakenEntity dummy, boolean sprinting)
	{
		// The running flag is set even when the reflective fields could not be resolved.
		dummy.setRunning(sprinting);
		resolveRunFields();
		if (runProgressField == null || prevRunProgressField == null)
		{
			return;
		}
		try
		{
			float rp = runProgressField.getFloat(dummy);
			prevRunProgressField.setFloat(dummy, rp);
			// Run progress stays in 0..5 and moves 1 per call.
			if (sprinting && rp < 5f)
			{
				rp += 1f;
			}
			else if (!sprinting && rp > 0f)
			{
				rp -= 1f;
			}
			runProgressField.setFloat(dummy, rp);
		}
		catch (Throwable ignored)
		{
		}
	}

	// ── replicated body yaw ────────────────────────────────────────────────

	/** Caches body/head yaw for a morphed player (degrees). */
	public static void setReplicatedYaw(UUID id, float headYaw, float bodyYaw)
	{
		// A fresh array each call, so an array returned earlier keeps its old values.
		REPLICATED_YAW.put(id, new float[]{headYaw, bodyYaw});
	}

	/** Cached [headYaw, bodyYaw] in degrees, or null if none was set. */
	public static float[] replicatedYaw(UUID id)
	{
		// Returns the stored array itself, not a copy, so writing to it changes the cached yaw.
		return REPLICATED_YAW.get(id);
	}

	// ── leap pose ──────────────────────────────────────────────────────────

	private static Field leapProgressField;

	private static Field prevLeapProgressField;

	private static Field leapPitchField;

	private static Field prevLeapPitchField;

	private static boolean leapFieldsResolved;

	private static Field darknessProgressField;

	private static Field prevDarknessProgressField;

	private static boolean darknessFieldsResolved;

	// ── buried/burrowed pose ───────────────────────────────────────────────
	/** UnderzealotEntity.buriedProgress; 0 = fully risen, 20 = fully buried. */
	private static Field buriedProgressField;

	private static Field prevBuriedProgressField;

	private static boolean buriedFieldsResolved;

	public static void setLeapCharging(UUID id, boolean charging)
	{
		setFlag(LEAP_CHARGING, id, charging);
	}

	public static boolean isLeapCharging(UUID id)
	{
		return LEAP_CHARGING.contains(id);
	}

	/** Sets the crouch frame, or clears it when {@code frame} is negative. */
	public static void setChargeCrouch(UUID id, int frame)
	{
		// Negative frames clear the crouch, and applyAbilityToDummy then falls back to the ability
		// animation.
		if (frame < 0)
		{
			CHARGE_CROUCH.remove(id);
		}
		else
		{
			CHARGE_CROUCH.put(id, frame);
		}
	}

	private static void resolveLeapFields()
	{
		if (leapFieldsResolved)
		{
			return;
		}
		leapFieldsResolved = true;
		try
		{
			leapProgressField = ForsakenEntity.class.getDeclaredField("leapProgress");
			prevLeapProgressField = ForsakenEntity.class.getDeclaredField("prevLeapProgress");
			leapPitchField = ForsakenEntity.class.getDeclaredField("leapPitch");
			prevLeapPitchField = ForsakenEntity.class.getDeclaredField("prevLeapPitch");
			for (Field f : new Field[]{
					leapProgressField,
					prevLeapProgressField,
					leapPitchField,
					prevLeapPitchField
			})
			{
				f.setAccessible(true);
			}
		}
		catch (
				Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken leap fields; airborne animation disabled.", t);
		}
	}

	/**
	 * Eases {@code leapProgress} toward 5 while airborne and back to 0 on the ground, and
	 * turns {@code leapPitch} toward the pitch of the current velocity.
	 */
	public static void updateLeapPose(ForsakenEntity dummy, boolean airborne, double vx, double vy, double vz)
	{
		resolveLeapFields();
		if (leapProgressField == null)
		{
			return;
		}
		try
		{
			float progress = leapProgressField.getFloat(dummy);
			float pitch = leapPitchField.getFloat(dummy);
			prevLeapProgressField.setFloat(dummy, progress);
			prevLeapPitchField.setFloat(dummy, pitch);
			if (airborne && progress < 5f)
			{
				progress += 1f;
			}
			else if (!airborne && progress > 0f)
			{
				progress -= 1f;
			}
			double horizontal = Math.sqrt((vx * vx) + (vz * vz));
			// The target is the negated angle of the velocity above the horizontal, in degrees,
			// using the 180/π factor. Rising with vy = 1 and horizontal speed 1 gives 45°, so the
			// target is -45. On the ground the target is 0.
			float target = airborne ? -((float) (Mth.m_14136_(vy, horizontal) * 57.2957763671875)) : 0f;
			pitch = Mth.m_14148_(pitch, target, 5f);
			leapProgressField.setFloat(dummy, progress);
			leapPitchField.setFloat(dummy, pitch);
		}
		catch (Throwable ignored)
		{
		}
	}

	// ── boss darkness ──────────────────────────────────────────────────────

	private static void resolveDarknessFields()
	{
		if (darknessFieldsResolved)
		{
			return;
		}
		darknessFieldsResolved = true;
		try
		{
			darknessProgressField = ForsakenEntity.class.getDeclaredField("darknessProgress");
			prevDarknessProgressField = ForsakenEntity.class.getDeclaredField("prevDarknessProgress");
			darknessProgressField.setAccessible(true);
			prevDarknessProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken darkness fields; darkness visual disabled.", t);
		}
	}

	/**
	 * Eases the dummy's {@code darknessProgress} toward 5 while the player's darkness
	 * flag is set and back to 0 otherwise; returns the new progress.
	 */
	public static float updateDarkness(Player player, ForsakenEntity dummy)
	{
		boolean active = DARKNESS_ACTIVE.contains(player.m_20148_());
		resolveDarknessFields();
		if (darknessProgressField == null)
		{
			// Returns 0 when the darkness fields could not be resolved.
			return 0f;
		}
		try
		{
			float progress = darknessProgressField.getFloat(dummy);
			prevDarknessProgressField.setFloat(dummy, progress);
			if (active && progress < 5f)
			{
				progress += 1f;
			}
			else if (!active && progress > 0f)
			{
				progress -= 1f;
			}
			darknessProgressField.setFloat(dummy, progress);
			return progress;
		}
		catch (Throwable ignored)
		{
			return 0f;
		}
	}

	// ── buried / burrow ────────────────────────────────────────────────────
	private static void resolveBuriedFields()
	{
		if (buriedFieldsResolved)
		{
			return;
		}
		buriedFieldsResolved = true;
		try
		{
			buriedProgressField = UnderzealotEntity.class.getDeclaredField("buriedProgress");
			prevBuriedProgressField = UnderzealotEntity.class.getDeclaredField("prevBuriedProgress");
			buriedProgressField.setAccessible(true);
			prevBuriedProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Underzealot buried fields; burrow animation disabled.", t);
		}
	}

	/**
	 * Prefills an Underzealot dummy's {@code buriedProgress}/{@code prevBuriedProgress}
	 * from the tracked burrow state, so an already burrowed player starts fully buried.
	 */
	private static void initBurrowState(Mob dummy, UUID id)
	{
		if (!(dummy instanceof UnderzealotEntity underzealot))
		{
			return;
		}
		resolveBuriedFields();
		if (buriedProgressField == null)
		{
			return;
		}
		try
		{
			// Current and previous are both set to the same depth, so the first rendered frame
			// does not interpolate from a stale value.
			float depth = BURROWED.contains(id) ? 20f : 0f;
			buriedProgressField.setFloat(underzealot, depth);
			prevBuriedProgressField.setFloat(underzealot, depth);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Eases an Underzealot dummy's {@code buriedProgress} by 1.5 per tick toward 20 while
	 * the player is burrowed and back to 0 otherwise; returns the new progress.
	 */
	public static float updateBurrow(Mob dummy, UUID id)
	{
		if (!(dummy instanceof UnderzealotEntity underzealot))
		{
			return 0f;
		}
		resolveBuriedFields();
		if (buriedProgressField == null)
		{
			return 0f;
		}
		boolean buried = BURROWED.contains(id);
		try
		{
			float progress = buriedProgressField.getFloat(underzealot);
			prevBuriedProgressField.setFloat(underzealot, progress);
			if (buried && progress < 20f)
			{
				// The 1.5 step does not divide 20, so the min/max clamps keep the value inside
				// 0..20. From 0, burying takes 14 ticks: 13 steps reach 19.5 and the 14th clamps
				// to 20.
				progress = Math.min(20f, progress + 1.5f);
			}
			else if (!buried && progress > 0f)
			{
				progress = Math.max(0f, progress - 1.5f);
			}
			buriedProgressField.setFloat(underzealot, progress);
			return progress;
		}
		catch (Throwable ignored)
		{
			return 0f;
		}
	}

	// ── attack animations ──────────────────────────────────────────────────

	/**
	 * Plays this player's Underzealot basic-attack swing on their morph dummy: {@code 1} =
	 * ATTACK_1, {@code 2} = BREAKTORCH, anything else = ATTACK_0.
	 */
	public static void startUnderzealotAttack(UUID id, int which)
	{
		// Starting an attack replaces any attack already playing and restarts it at tick 0.
		UNDER_ATTACKS.put(id, new int[]{which, 0});
	}

	private static Animation underzealotAnimFor(int which)
	{
		return switch (which)
		{
			case 1 -> UnderzealotEntity.ANIMATION_ATTACK_1;

			case 2 -> UnderzealotEntity.ANIMATION_BREAKTORCH;

			default -> UnderzealotEntity.ANIMATION_ATTACK_0;
		};
	}

	/**
	 * Used so that only this morph's own attack animations are cleared.
	 */
	private static boolean isUnderzealotAttackAnim(Animation animation)
	{
		return animation == UnderzealotEntity.ANIMATION_ATTACK_0
				|| animation == UnderzealotEntity.ANIMATION_ATTACK_1
				|| animation == UnderzealotEntity.ANIMATION_BREAKTORCH;
	}

	/** Re-applies the dummy's currently playing underzealot attack, if any. */
	public static void applyUnderzealotAttack(UUID id, UnderzealotEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		int[] attack = UNDER_ATTACKS.get(id);
		if (attack == null)
		{
			if (isUnderzealotAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(underzealotAnimFor(attack[0]));
		dummy.setAnimationTick(attack[1]);
	}

	/** Advances this player's underzealot attack animation by one client tick. */
	public static void advanceUnderzealotAttack(UUID id, UnderzealotEntity dummy)
	{
		int[] attack = UNDER_ATTACKS.get(id);
		if (attack == null)
		{
			return;
		}
		applyUnderzealotAttack(id, dummy);
		attack[1]++;
		if (attack[1] > underzealotAnimFor(attack[0]).getDuration())
		{
			UNDER_ATTACKS.remove(id);
			if (dummy != null && isUnderzealotAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	// ── Watcher basic attack ───────────────────────────────────────────────

	/** Plays a Watcher basic-attack swing on this player's morph dummy (1 = ATTACK_1, otherwise ATTACK_0). */
	public static void startWatcherAttack(UUID id, int which)
	{
		WATCHER_ATTACKS.put(id, new int[]{which, 0});
	}

	private static Animation watcherAnimFor(int which)
	{
		// Any value other than 1 selects ATTACK_0.
		return which == 1 ? WatcherEntity.ANIMATION_ATTACK_1 : WatcherEntity.ANIMATION_ATTACK_0;
	}

	private static boolean isWatcherAttackAnim(Animation animation)
	{
		return animation == WatcherEntity.ANIMATION_ATTACK_0 || animation == WatcherEntity.ANIMATION_ATTACK_1;
	}

	/** Re-applies the dummy's currently playing watcher attack, if any. */
	public static void applyWatcherAttack(UUID id, WatcherEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		int[] attack = WATCHER_ATTACKS.get(id);
		if (attack == null)
		{
			if (isWatcherAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(watcherAnimFor(attack[0]));
		dummy.setAnimationTick(attack[1]);
	}

	/** Advances this player's watcher attack animation by one client tick. */
	public static void advanceWatcherAttack(UUID id, WatcherEntity dummy)
	{
		int[] attack = WATCHER_ATTACKS.get(id);
		if (attack == null)
		{
			return;
		}
		applyWatcherAttack(id, dummy);
		attack[1]++;
		if (attack[1] > watcherAnimFor(attack[0]).getDuration())
		{
			WATCHER_ATTACKS.remove(id);
			if (dummy != null && isWatcherAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	/** True while this player is playing a watcher basic-attack client-side. */
	public static boolean hasWatcherAttack(UUID id)
	{
		return WATCHER_ATTACKS.containsKey(id);
	}

	// ── Watcher: run + shade ───────────────────────────────────────────────

	private static Field watcherRunProgressField;

	private static Field watcherPrevRunProgressField;

	private static Field watcherShadeProgressField;

	private static Field watcherPrevShadeProgressField;

	private static boolean watcherRampFieldsResolved;

    // ---- Corrodent: bite one-shot progress per player ------------------------------------

    // ---- Corrodent: dig / fear state -----------------------------------------------------
    /** Light contribution at or below which a frightened Corrodent calms down. */
    private static final int CORRODENT_LIGHT_THRESHOLD = 7;
    /** Light contribution above which a Corrodent becomes frightened. */
    private static final int CORRODENT_FEAR_ENTER_LIGHT = 9;

    // ---- Underzealot: ritual pose (0 none, 1 and 3 carry, 2 pray), plus the entity id of
    //      the ritual victim -----------------------------------------------------------------

    // ---- Watcher: shade mode per player ---------------------------------------------------

    // ---- Watcher: run and shade progress ramps --------------------------------------------

    private static void resolveWatcherRampFields() {
        if (watcherRampFieldsResolved) return;
        // The flag is set before the lookup, so a failed lookup is tried and logged only once.
        // Afterwards the fields stay null and the updates return early.
        watcherRampFieldsResolved = true;
        try {
            watcherRunProgressField = WatcherEntity.class.getDeclaredField("runProgress");
            watcherRunProgressField.setAccessible(true);
            watcherPrevRunProgressField = WatcherEntity.class.getDeclaredField("prevRunProgress");
            watcherPrevRunProgressField.setAccessible(true);
            watcherShadeProgressField = WatcherEntity.class.getDeclaredField("shadeProgress");
            watcherShadeProgressField.setAccessible(true);
            watcherPrevShadeProgressField = WatcherEntity.class.getDeclaredField("prevShadeProgress");
            watcherPrevShadeProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Watcher run/shade-progress fields; run pose and shade fade disabled.", t);
        }
    }

    public static void setWatcherShade(UUID player, boolean shade) {
        if (shade) WATCHER_SHADE.add(player);
        else WATCHER_SHADE.remove(player);
    }

    public static boolean isWatcherShade(UUID player) {
        return WATCHER_SHADE.contains(player);
    }

    /** Per-entity eased stride factor: {@code [prev, curr]} approaching a 0/1 target by a
     *  fixed step each tick. Weak-keyed so entries are collected with the dummy. */
    private static final Map<WatcherEntity, float[]> WATCHER_STRIDE_MIX =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Interpolated stride factor for {@code watcher}; 1 while no ramp has been recorded. */
    public static float watcherStrideMix(WatcherEntity watcher, float partialTick) {
        // Before the first updateWatcherRamps for this dummy there is no entry, and the full
        // factor of 1 is used.
        float[] mix = WATCHER_STRIDE_MIX.get(watcher);
        return mix == null ? 1.0F : Mth.m_14179_(partialTick, mix[0], mix[1]);
    }

    /** Once-per-tick Watcher client work: set the running and shade states, advance the
     *  stride mix by 0.2 toward the sprint target, and move the run + shade progress ±1 per tick. */
    public static void updateWatcherRamps(WatcherEntity dummy, UUID player, boolean running, boolean sprinting) {
        dummy.setRunning(running);

        float target = sprinting ? 1.0F : 0.0F;
        // A new dummy has both slots seeded with the current target, so it starts already settled
        // with no ramp.
        float[] mix = WATCHER_STRIDE_MIX.computeIfAbsent(dummy, d -> new float[]{target, target});
        mix[0] = mix[1];
        // mix[0] takes last tick's value first, then mix[1] steps 0.2 toward the target without
        // passing it. Going from 0 to a target of 1 gives 0.2, 0.4, 0.6, 0.8, 1.0, so a full
        // change takes five ticks.
        mix[1] = target > mix[1] ? Math.min(mix[1] + 0.2F, target) : Math.max(mix[1] - 0.2F, target);

        boolean shade = WATCHER_SHADE.contains(player);
        dummy.setShadeMode(shade);

        resolveWatcherRampFields();
        // Without these fields, only the running and shade flags set above reach the dummy.
        if (watcherRunProgressField == null || watcherShadeProgressField == null) return;
        try {
            float run = watcherRunProgressField.getFloat(dummy);
            // The previous value is written before stepping so the pair always spans exactly one
            // tick.
            watcherPrevRunProgressField.setFloat(dummy, run);
            // The run ramp climbs from 0 to 5 in five running ticks and falls back to 0 over five
            // idle ticks.
            if (running && run < 5.0F) run += 1.0F;
            else if (!running && run > 0.0F) run -= 1.0F;
            watcherRunProgressField.setFloat(dummy, run);

            float fade = watcherShadeProgressField.getFloat(dummy);
            watcherPrevShadeProgressField.setFloat(dummy, fade);
            if (shade && fade < 5.0F) fade += 1.0F;
            else if (!shade && fade > 0.0F) fade -= 1.0F;
            watcherShadeProgressField.setFloat(dummy, fade);
        } catch (Throwable ignored) {
        }
    }

    // ---- Corrodent: body-trail buffer (dig pitch + yaw per recorded tick) -----------------

    private static Field corrodentTrailField;
    private static Field corrodentTrailPointerField;
    private static Field corrodentFakeYRotField;
    private static boolean corrodentTrailFieldsResolved;

    private static void resolveCorrodentTrailFields() {
        if (corrodentTrailFieldsResolved) return;
        corrodentTrailFieldsResolved = true;
        try {
            corrodentTrailField = CorrodentEntity.class.getDeclaredField("trailTransformations");
            corrodentTrailField.setAccessible(true);
            corrodentTrailPointerField = CorrodentEntity.class.getDeclaredField("trailPointer");
            corrodentTrailPointerField.setAccessible(true);
            corrodentFakeYRotField = CorrodentEntity.class.getDeclaredField("fakeYRot");
            corrodentFakeYRotField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Corrodent trail fields; the body will not follow turns.", t);
        }
    }

    /**
     * Once-per-tick Corrodent trail step: records the dummy's dig pitch and a smoothed copy
     * of its body yaw into the next slot of its trail buffer, so the body follows turns.
     */
    public static void updateCorrodentTrail(CorrodentEntity dummy) {
        resolveCorrodentTrailFields();
        // All three fields are needed. If any is missing, the trail is left untouched.
        if (corrodentTrailField == null || corrodentTrailPointerField == null || corrodentFakeYRotField == null) return;
        try {
            float digPitch = dummy.getDigPitch();

            // Each row: {pitch, yaw}.
            float[][] trail = (float[][]) corrodentTrailField.get(dummy);
            int pointer = corrodentTrailPointerField.getInt(dummy);
            float fakeYRot = corrodentFakeYRotField.getFloat(dummy);

            // After this tick the pointer becomes 0, so the seeding runs once per dummy.
            if (pointer == -1) {
                // First tick for this dummy: seed the whole trail so the body starts straight.
                fakeYRot = dummy.f_20883_;
                for (float[] row : trail) { row[0] = digPitch; row[1] = fakeYRot; }
            }

            // Approach the body yaw by at most 10° per tick.
            fakeYRot = Mth.m_14148_(fakeYRot, dummy.f_20883_, 10.0F);

            // The trail is a ring buffer. From the last index the pointer wraps to 0 and
            // overwrites the oldest row.
            pointer++;
            if (pointer == trail.length) pointer = 0;
            trail[pointer][0] = digPitch;
            trail[pointer][1] = fakeYRot;
            // The pointer and smoothed yaw are written back so the next tick continues from this
            // slot and angle.
            corrodentTrailPointerField.setInt(dummy, pointer);
            corrodentFakeYRotField.setFloat(dummy, fakeYRot);
        } catch (Throwable ignored) {
        }
    }

    // ---- Corrodent: bite one-shot ---------------------------------------------------------

    /** Start the bite animation for {@code player} (dies out after
     *  {@code ANIMATION_BITE.getDuration()} ticks). */
    public static void startCorrodentBite(UUID player) {
        // A fresh array restarts a bite that is already playing from tick 0.
        CORRODENT_BITES.put(player, new int[]{0});
    }

    /** Apply this player's current bite tick to the dummy, or clear a stale bite animation. */
    public static void applyCorrodentBite(UUID player, CorrodentEntity dummy) {
        if (dummy == null) { return; }
        int[] bite = CORRODENT_BITES.get(player);
        if (bite == null) {
            // With no bite pending, only a bite animation is cleared. Other animations on the
            // dummy are left alone.
            if (dummy.getAnimation() == CorrodentEntity.ANIMATION_BITE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(CorrodentEntity.ANIMATION_BITE);
        dummy.setAnimationTick(bite[0]);
    }

    public static void advanceCorrodentBite(UUID player, CorrodentEntity dummy) {
        int[] bite = CORRODENT_BITES.get(player);
        if (bite == null) return;
        // Applied before the increment so the first advance shows tick 0.
        applyCorrodentBite(player, dummy);
        bite[0]++;
        // The check is '>' and the tick is applied before the increment, so ticks 0 through
        // getDuration() are all shown. With a duration of 10, the entry is removed when the
        // counter reaches 11.
        if (bite[0] > CorrodentEntity.ANIMATION_BITE.getDuration()) {
            CORRODENT_BITES.remove(player);
            // The dummy may be null here. The entry is still removed, so the bite ends on schedule
            // even with no dummy to animate.
            if (dummy != null && dummy.getAnimation() == CorrodentEntity.ANIMATION_BITE) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    // ---- Corrodent: dig / fear state -------------------------------------------------------

    public static void setCorrodentDigging(UUID player, boolean digging) {
        if (digging) {
            CORRODENT_DIGGING.add(player);
            // Starting to dig drops fear and its source at once, matching the rule that a digging
            // Corrodent is never afraid.
            CORRODENT_AFRAID.remove(player);
            CORRODENT_FEAR_SOURCES.remove(player);
        } else {
            CORRODENT_DIGGING.remove(player);
        }
    }

    public static boolean isCorrodentDigging(UUID player) {
        return CORRODENT_DIGGING.contains(player);
    }

    /** Update the fear state from nearby light: a digging Corrodent is never afraid; a frightened
     *  one stays so until its tracked light source falls to the calm threshold; otherwise it
     *  becomes afraid when the nearest light source is bright enough. */
    public static void updateCorrodentFear(UUID id, Player player) {
        // Digging overrides fear every tick, whatever the light.
        if (CORRODENT_DIGGING.contains(id)) {
            CORRODENT_AFRAID.remove(id);
            CORRODENT_FEAR_SOURCES.remove(id);
            return;
        }
        BlockPos tracked = CORRODENT_FEAR_SOURCES.get(id);
        // Hysteresis example: a light contribution of 8 keeps an already frightened Corrodent
        // afraid (8 > 7) but never frightens a calm one (8 is not > 9). While afraid, only the
        // tracked block is checked, so a brighter light elsewhere is ignored until this one calms.
        // On the tick it calms, the method returns without looking for a new source.
        if (CORRODENT_AFRAID.contains(id) && tracked != null) {
            if (CorrodentAbilities.lightContribution(player.m_9236_(), tracked, player.m_20183_()) <= CORRODENT_LIGHT_THRESHOLD) {
                CORRODENT_AFRAID.remove(id);
                CORRODENT_FEAR_SOURCES.remove(id);
            }
            return;
        }
        // With no light source nearby (null), the Corrodent is calm.
        BlockPos nearest = CorrodentAbilities.nearestLightSource(player.m_9236_(), player);
        if (nearest != null
                && CorrodentAbilities.lightContribution(player.m_9236_(), nearest, player.m_20183_()) > CORRODENT_FEAR_ENTER_LIGHT) {
            CORRODENT_AFRAID.add(id);
            CORRODENT_FEAR_SOURCES.put(id, nearest);
        } else {
            CORRODENT_AFRAID.remove(id);
            CORRODENT_FEAR_SOURCES.remove(id);
        }
    }

    public static boolean isCorrodentAfraid(UUID player) {
        return CORRODENT_AFRAID.contains(player);
    }

    @Nullable
    public static BlockPos getCorrodentFearSource(UUID player) {
        return CORRODENT_FEAR_SOURCES.get(player);
    }

    public static boolean hasCorrodentBite(UUID player) {
        return CORRODENT_BITES.containsKey(player);
    }

    // ---- Corrodent: dig pitch, dig and fear ramps ticked on the dummy ------------------------

    private static Field corrodentDigProgressField;
    private static Field corrodentPrevDigProgressField;
    private static Field corrodentFearProgressField;
    private static Field corrodentPrevFearProgressField;
    private static Field corrodentPrevDigPitchField;
    private static boolean corrodentStateFieldsResolved;

    private static void resolveCorrodentStateFields() {
        if (corrodentStateFieldsResolved) return;
        corrodentStateFieldsResolved = true;
        try {
            corrodentDigProgressField = CorrodentEntity.class.getDeclaredField("digProgress");
            corrodentPrevDigProgressField = CorrodentEntity.class.getDeclaredField("prevDigProgress");
            corrodentFearProgressField = CorrodentEntity.class.getDeclaredField("fearProgress");
            corrodentPrevFearProgressField = CorrodentEntity.class.getDeclaredField("prevFearProgress");
            corrodentPrevDigPitchField = CorrodentEntity.class.getDeclaredField("prevDigPitch");
            for (Field f : new Field[]{corrodentDigProgressField, corrodentPrevDigProgressField,
                    corrodentFearProgressField, corrodentPrevFearProgressField, corrodentPrevDigPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Corrodent dig/fear fields; dig and fear animation disabled.", t);
        }
    }

    /** One-time init for a Corrodent dummy: set the dig ramp (and its previous value) to the
     *  player's current state so an already-digging player starts fully sunk in. */
    private static void initCorrodentState(Mob dummy, UUID id) {
        // Dummies of any other type are ignored.
        if (!(dummy instanceof CorrodentEntity corrodent)) return;
        resolveCorrodentStateFields();
        if (corrodentDigProgressField == null) return;
        try {
            // 5 is the top of the dig ramp. Writing it to both current and previous values means
            // an already-digging player appears fully sunk with no blend up from 0.
            float depth = CORRODENT_DIGGING.contains(id) ? 5.0F : 0.0F;
            corrodentDigProgressField.setFloat(corrodent, depth);
            corrodentPrevDigProgressField.setFloat(corrodent, depth);
        } catch (Throwable ignored) {
        }
    }

    /** Once-per-tick Corrodent state: copy the player's dig/fear states onto the dummy and
     *  advance its dig pitch, dig progress and fear progress. The dig pitch follows the
     *  player's movement direction only while digging and moving. */
    public static void updateCorrodentState(CorrodentEntity dummy, Player player, UUID id) {
        boolean digging = CORRODENT_DIGGING.contains(id);
        // Afraid is forced false while digging, even if the set still holds the player.
        boolean afraid = digging ? false : CORRODENT_AFRAID.contains(id);
        dummy.setDigging(digging);
        dummy.setAfraid(afraid);

        resolveCorrodentStateFields();
        if (corrodentDigProgressField == null) return;
        try {
            double dx = player.m_20185_() - player.f_19790_;
            double dy = player.m_20186_() - player.f_19791_;
            double dz = player.m_20189_() - player.f_19792_;
            // The squared distance moved this tick must exceed 1.0E-5. That is about 0.0032 blocks
            // per tick, so jitter below that counts as standing still and levels the dig pitch.
            boolean moving = dx * dx + dy * dy + dz * dz > 1.0E-5;

            // Dig pitch: remember last tick's, then ease toward the movement pitch by up to 10°/tick.
            float pitch = dummy.getDigPitch();
            corrodentPrevDigPitchField.setFloat(dummy, pitch);
            // When not digging or standing still, the target is 0, so the pitch eases back to
            // level.
            float target = 0F;
            if (digging && moving) {
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                target = (float) -(Mth.m_14136_(dy, horizontal) * 57.2957763671875);
            }
            dummy.setDigPitch(Mth.m_14148_(pitch, target, 10F));

            // Dig progress: ±1/tick toward 0/5.
            float dig = corrodentDigProgressField.getFloat(dummy);
            // The previous dig and fear values are captured before stepping, as with the pitch
            // above. Each ramp takes five ticks to go between 0 and 5.
            corrodentPrevDigProgressField.setFloat(dummy, dig);
            if (digging && dig < 5F) dig += 1F;
            else if (!digging && dig > 0F) dig -= 1F;
            corrodentDigProgressField.setFloat(dummy, dig);

            // Fear progress: ±1/tick toward 0/5.
            float fear = corrodentFearProgressField.getFloat(dummy);
            corrodentPrevFearProgressField.setFloat(dummy, fear);
            if (afraid && fear < 5F) fear += 1F;
            else if (!afraid && fear > 0F) fear -= 1F;
            corrodentFearProgressField.setFloat(dummy, fear);
        } catch (Throwable ignored) {
        }
    }

    // ---- Underzealot: ritual pose --------------------------------------------------------

    public static void setRitualPose(UUID player, int pose, int victimId) {
        // Pose 0 clears both maps, so getRitualPose falls back to 0 and getRitualVictim to -1.
        if (pose == RITUAL_NONE) {
            RITUAL_POSE.remove(player);
            RITUAL_VICTIM.remove(player);
        } else {
            RITUAL_POSE.put(player, pose);
            // A negative victim id means no victim and drops any victim left from an earlier pose.
            if (victimId >= 0) RITUAL_VICTIM.put(player, victimId);
            else RITUAL_VICTIM.remove(player);
        }
    }

    public static int getRitualPose(UUID player) {
        return RITUAL_POSE.getOrDefault(player, RITUAL_NONE);
    }

    /** Entity id of this player's ritual victim, or -1. */
    public static int getRitualVictim(UUID player) {
        return RITUAL_VICTIM.getOrDefault(player, -1);
    }

    // ---- Underzealot: carry/pray progress interpolation ------------------------------------

    private static Field carryingProgressField;
    private static Field prevCarryingProgressField;
    private static Field prayingProgressField;
    private static Field prevPrayingProgressField;
    private static boolean ritualFieldsResolved;

    private static void resolveRitualFields() {
        if (ritualFieldsResolved) return;
        ritualFieldsResolved = true;
        try {
            carryingProgressField = UnderzealotEntity.class.getDeclaredField("carryingProgress");
            prevCarryingProgressField = UnderzealotEntity.class.getDeclaredField("prevCarryingProgress");
            prayingProgressField = UnderzealotEntity.class.getDeclaredField("prayingProgress");
            prevPrayingProgressField = UnderzealotEntity.class.getDeclaredField("prevPrayingProgress");
            for (Field f : new Field[]{carryingProgressField, prevCarryingProgressField,
                    prayingProgressField, prevPrayingProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Underzealot ritual fields; ritual pose disabled.", t);
        }
    }

    /**
     * Advance the Underzealot dummy's carry/pray progress one step toward its player's pose,
     * once per tick. Pose 1/3 carry, pose 2 prays, anything else idles.
     */
    public static void updateRitualPose(Mob dummy, UUID id) {
        if (!(dummy instanceof UnderzealotEntity underzealot)) return;
        resolveRitualFields();
        if (carryingProgressField == null) return;
        int pose = getRitualPose(id);
        try {
            // The two ramps move independently. Switching from carry to pray lowers one while the
            // other rises over the same five ticks.
            ramp(carryingProgressField, prevCarryingProgressField, underzealot, pose == 1 || pose == 3);
            ramp(prayingProgressField, prevPrayingProgressField, underzealot, pose == 2);
        } catch (Throwable ignored) {
        }
    }

    /** Step a 0..5 progress ramp one unit toward {@code raised}, capturing last tick's value into
     *  the {@code prev} field. */
    private static void ramp(Field field, Field prevField, UnderzealotEntity uz, boolean raised)
            throws IllegalAccessException {
        float value = field.getFloat(uz);
        prevField.setFloat(uz, value);
        if (raised && value < 5.0F) value += 1.0F;
        else if (!raised && value > 0.0F) value -= 1.0F;
        field.setFloat(uz, value);
    }

    // ---- Vesper: held-vesper dangle pose (capturedProgress) --------------------------------

    private static Field capturedProgressField;
    private static Field prevCapturedProgressField;
    private static boolean capturedFieldsResolved;

    private static void resolveCapturedFields() {
        if (capturedFieldsResolved) return;
        capturedFieldsResolved = true;
        try {
            capturedProgressField = VesperEntity.class.getDeclaredField("capturedProgress");
            prevCapturedProgressField = VesperEntity.class.getDeclaredField("prevCapturedProgress");
            capturedProgressField.setAccessible(true);
            prevCapturedProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Vesper captured fields; held-vesper dangle disabled.", t);
        }
    }

    /**
     * Push a Vesper victim toward the dangling pose: raise its captured progress by 2 (capped
     * at 5) and write the same value to the previous field so it doesn't interpolate back.
     */
    public static void forceCapturedPose(Mob victim) {
        if (!(victim instanceof VesperEntity vesper)) return;
        resolveCapturedFields();
        if (capturedProgressField == null) return;
        try {
            // Each call adds 2, capped at 5. From 0, the values are 2, 4, then 5, so three calls
            // reach the full dangle pose.
            float value = Math.min(5.0F, capturedProgressField.getFloat(vesper) + 2.0F);
            prevCapturedProgressField.setFloat(vesper, value);
            capturedProgressField.setFloat(vesper, value);
        } catch (Throwable ignored) {
        }
    }

    // ---- Gloomoth: flight pose blend + banking ---------------------------------------------

    private static Field gloomothFlyProgressField;
    private static Field gloomothPrevFlyProgressField;
    private static Field gloomothFlightPitchField;
    private static Field gloomothPrevFlightPitchField;
    private static Field gloomothFlightRollField;
    private static Field gloomothPrevFlightRollField;
    private static boolean gloomothFieldsResolved;

    private static void resolveGloomothFields() {
        if (gloomothFieldsResolved) return;
        gloomothFieldsResolved = true;
        try {
            gloomothFlyProgressField = GloomothEntity.class.getDeclaredField("flyProgress");
            gloomothPrevFlyProgressField = GloomothEntity.class.getDeclaredField("prevFlyProgress");
            gloomothFlightPitchField = GloomothEntity.class.getDeclaredField("flightPitch");
            gloomothPrevFlightPitchField = GloomothEntity.class.getDeclaredField("prevFlightPitch");
            gloomothFlightRollField = GloomothEntity.class.getDeclaredField("flightRoll");
            gloomothPrevFlightRollField = GloomothEntity.class.getDeclaredField("prevFlightRoll");
            for (Field f : new Field[]{gloomothFlyProgressField, gloomothPrevFlyProgressField,
                    gloomothFlightPitchField, gloomothPrevFlightPitchField,
                    gloomothFlightRollField, gloomothPrevFlightRollField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Gloomoth flight fields; the fly/crawl pose blend is disabled.", t);
        }
    }

    /**
     * Once-per-tick Gloomoth dummy update: set the flying state, step the fly progress ±1 toward
     * it, set the flight pitch from the vertical motion {@code dy}, and bank the roll by this
     * tick's yaw change {@code yawDelta}.
     */
    public static void updateGloomothFlight(GloomothEntity dummy, boolean flying, double dy, float yawDelta) {
        dummy.setFlying(flying);
        resolveGloomothFields();
        if (gloomothFlyProgressField == null) return;
        try {
            float fly = gloomothFlyProgressField.getFloat(dummy);
            gloomothPrevFlyProgressField.setFloat(dummy, fly);
            if (flying && fly < 5.0F) fly += 1.0F;
            else if (!flying && fly > 0.0F) fly -= 1.0F;
            gloomothFlyProgressField.setFloat(dummy, fly);

            // Flight pitch follows vertical motion: nose up while rising, down while descending.
            gloomothPrevFlightPitchField.setFloat(dummy, gloomothFlightPitchField.getFloat(dummy));
            // The pitch is set directly from dy with no easing, and it updates even while not
            // flying. For example, dy = 0.1 gives about -14.3.
            gloomothFlightPitchField.setFloat(dummy, (float) (dy * 2.5 * -57.2957763671875));

            // Bank by yaw change, capped at ±60°, easing back to level once the turn ends.
            float roll = gloomothFlightRollField.getFloat(dummy);
            gloomothPrevFlightRollField.setFloat(dummy, roll);
            boolean banking = false;
            // Yaw changes of 1° or less count as no turn. Banking adds 10 per tick, reaching the
            // 60 cap in six ticks.
            if (flying && yawDelta > 1.0F) { roll += 10.0F; banking = true; }
            if (flying && yawDelta < -1.0F) { roll -= 10.0F; banking = true; }
            // Without a turn, or whenever the Gloomoth is not flying, the roll eases back 5 per
            // tick without crossing zero. From 60, it takes twelve ticks to level.
            if (!banking) {
                if (roll > 0.0F) roll = Math.max(roll - 5.0F, 0.0F);
                if (roll < 0.0F) roll = Math.min(roll + 5.0F, 0.0F);
            }
            // The clamp keeps the stored roll within ±60 however long a turn lasts.
            gloomothFlightRollField.setFloat(dummy, Mth.m_14036_(roll, -60.0F, 60.0F));
        } catch (Throwable ignored) {
        }
    }

    // ---- Vesper: flight state fields -------------------------------------------------------

    private static Field vesperFlyProgressField;
    private static Field vesperPrevFlyProgressField;
    private static Field vesperSleepProgressField;
    private static Field vesperPrevSleepProgressField;
    private static Field vesperGroundProgressField;
    private static Field vesperPrevGroundProgressField;
    private static Field vesperFlightPitchField;
    private static Field vesperPrevFlightPitchField;
    private static Field vesperFlightRollField;
    private static Field vesperPrevFlightRollField;
    private static boolean vesperFieldsResolved;

    // ---- Vesper: bite one-shot -------------------------------------------------------------

    public static void startVesperBite(UUID player) {
        // As with the Corrodent bite, starting again restarts a running bite from tick 0.
        VESPER_BITES.put(player, new int[]{0});
    }

    public static boolean hasVesperBite(UUID player) {
        return VESPER_BITES.containsKey(player);
    }

    /** Apply this player's current Vesper bite tick to the dummy, or clear a stale bite animation. */
    public static void applyVesperBite(UUID player, VesperEntity dummy) {
        if (dummy == null) { return; }
        int[] bite = VESPER_BITES.get(player);
        if (bite == null) {
            if (dummy.getAnimation() == VesperEntity.ANIMATION_BITE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(VesperEntity.ANIMATION_BITE);
        dummy.setAnimationTick(bite[0]);
    }

    /** Advance the Vesper bite one tick, ending the one-shot once it plays out. */
    public static void advanceVesperBite(UUID player, VesperEntity dummy) {
        int[] bite = VESPER_BITES.get(player);
        if (bite == null) { return; }
        applyVesperBite(player, dummy);
        bite[0]++;
        // The same '>' rule applies: ticks 0 through getDuration() are shown before the entry is
        // removed, even when the dummy is null.
        if (bite[0] > VesperEntity.ANIMATION_BITE.getDuration()) {
            VESPER_BITES.remove(player);
            if (dummy != null && dummy.getAnimation() == VesperEntity.ANIMATION_BITE) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    public static void setVesperHanging(UUID player, boolean hanging) {
        if (hanging) VESPER_HANGING.add(player); else VESPER_HANGING.remove(player);
    }

    public static boolean isVesperHanging(UUID id) { return VESPER_HANGING.contains(id); }

    // -- Vesper pose: flying, ceiling-hang, grounded and captured ----------------------
    private static void resolveVesperFields() {
        if (vesperFieldsResolved) return;
        // The flag is set before the lookup, so resolution is tried once only. If a lookup throws,
        // it is not retried on later calls and the failure is logged only once.
        vesperFieldsResolved = true;
        try {
            vesperFlyProgressField = VesperEntity.class.getDeclaredField("flyProgress");
            vesperPrevFlyProgressField = VesperEntity.class.getDeclaredField("prevFlyProgress");
            vesperSleepProgressField = VesperEntity.class.getDeclaredField("sleepProgress");
            vesperPrevSleepProgressField = VesperEntity.class.getDeclaredField("prevSleepProgress");
            vesperGroundProgressField = VesperEntity.class.getDeclaredField("groundProgress");
            vesperPrevGroundProgressField = VesperEntity.class.getDeclaredField("prevGroundProgress");
            vesperFlightPitchField = VesperEntity.class.getDeclaredField("flightPitch");
            vesperPrevFlightPitchField = VesperEntity.class.getDeclaredField("prevFlightPitch");
            vesperFlightRollField = VesperEntity.class.getDeclaredField("flightRoll");
            vesperPrevFlightRollField = VesperEntity.class.getDeclaredField("prevFlightRoll");
            for (Field f : new Field[]{vesperFlyProgressField, vesperPrevFlyProgressField,
                    vesperSleepProgressField, vesperPrevSleepProgressField,
                    vesperGroundProgressField, vesperPrevGroundProgressField,
                    vesperFlightPitchField, vesperPrevFlightPitchField,
                    vesperFlightRollField, vesperPrevFlightRollField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Vesper pose fields; the fly/hang/captured pose blend is disabled.", t);
        }
    }

    /**
     * Ramps the dummy's fly, sleep and ground progress values (and the captured one, when available) up or down
     * by one per call, sets the flight pitch from the vertical speed and banks the flight roll into turns.
     */
    public static void updateVesperPose(VesperEntity dummy, UUID id, boolean flying, boolean hanging,
                                        boolean captured, boolean grounded, double dy, float yawDelta) {
        // The flying and hanging flags are pushed to the dummy before the reflection check. They
        // still apply when the pose ramps could not be resolved.
        dummy.setFlying(flying);
        dummy.setHanging(hanging);
        resolveVesperFields();
        resolveCapturedFields();
        // Only the fly handle is checked. Every other Vesper handle is used unchecked inside the
        // try, and any exception there is swallowed.
        if (vesperFlyProgressField == null) return;
        try {
            stepVesperRamp(vesperFlyProgressField, vesperPrevFlyProgressField, dummy, flying);
            stepVesperRamp(vesperSleepProgressField, vesperPrevSleepProgressField, dummy, hanging);
            stepVesperRamp(vesperGroundProgressField, vesperPrevGroundProgressField, dummy, grounded);
            // The captured ramp is stepped only when its handle resolved. The other ramps do not
            // depend on it.
            if (capturedProgressField != null) stepVesperRamp(capturedProgressField, prevCapturedProgressField, dummy, captured);

            // Flight pitch: nose pitched by the ascent/descent rate (degrees, negated).
            vesperPrevFlightPitchField.setFloat(dummy, vesperFlightPitchField.getFloat(dummy));
            // 57.2957763671875 is degrees per radian, so dy is scaled by 2.5 and turned into
            // degrees, with rising giving a negative pitch. For example, dy = 0.2 gives 0.5 rad,
            // about -28.6 degrees. The pitch drops straight to 0 as soon as flying stops, with no
            // easing.
            vesperFlightPitchField.setFloat(dummy, flying ? (float) (dy * 2.5 * -57.2957763671875) : 0F);
            // Flight roll: bank into the turn, ease back to level otherwise.
            float roll = vesperFlightRollField.getFloat(dummy);
            // The previous roll is saved before any change so the model can interpolate between
            // the two values.
            vesperPrevFlightRollField.setFloat(dummy, roll);
            boolean moved = false;
            // Yaw changes within ±1 degree per call count as straight flight. Each turning call
            // adds 10 degrees of bank, so 6 calls take a level Vesper to the 60 limit.
            if (flying && yawDelta > 1.0F) { roll += 10.0F; moved = true; }
            if (flying && yawDelta < -1.0F) { roll -= 10.0F; moved = true; }
            // Easing moves 5 degrees per call and never overshoots 0. Going from 60 back to level
            // takes 12 non-turning calls.
            if (!moved) {
                if (roll > 0.0F) roll = Math.max(roll - 5.0F, 0.0F);
                if (roll < 0.0F) roll = Math.min(roll + 5.0F, 0.0F);
            }
            // The bound is applied after stepping, so the stored roll never leaves -60..60. A held
            // turn therefore stays at 60.
            vesperFlightRollField.setFloat(dummy, Mth.m_14036_(roll, -60.0F, 60.0F));
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps a ramp in 0..5, moving by one per call, so a full blend in either direction takes 5
     * calls. The prev field must be written before the step so render interpolation sees last
     * call's value.
     */
    private static void stepVesperRamp(Field f, Field prevF, VesperEntity dummy, boolean on) throws IllegalAccessException {
        float v = f.getFloat(dummy);
        prevF.setFloat(dummy, v);
        if (on && v < 5.0F) v++;
        else if (!on && v > 0.0F) v--;
        f.setFloat(dummy, v);
    }

    // ---- Licowitch cast + teleport animations ----
    // Reflection handles for the entity's teleport and arms ramp fields.
    private static Field licowitchTeleportProgressField;
    private static Field licowitchPrevTeleportProgressField;
    private static Field licowitchArmsProgressField;
    private static Field licowitchPrevArmsProgressField;
    private static boolean licowitchFieldsResolved;

    /**
     * Starting a cast replaces any running cast for this id and restarts it at tick 0.
     */
    public static void startLicowitchCast(UUID id, int kind) { LICOWITCH_CASTS.put(id, new int[]{kind, 0}); }
    public static boolean hasLicowitchCast(UUID id) { return LICOWITCH_CASTS.containsKey(id); }
    public static void stopLicowitchCast(UUID id) { LICOWITCH_CASTS.remove(id); }
    /** The current animation tick of the eat cast (0 = just started), or -1 when not eating. */
    public static int licowitchEatTick(UUID id) {
        int[] s = LICOWITCH_CASTS.get(id);
        // Returns -1 for no cast and also for any non-eat cast.
        return (s != null && s[0] == 4) ? s[1] : -1;
    }
    /** True during the first 36 ticks of a kind 3 cast. */
    public static boolean isLicowitchCastFloating(UUID id) {
        int[] s = LICOWITCH_CASTS.get(id);
        // The check is inclusive, so this holds for ticks 0 through 36.
        return s != null && (s[0] == 3) && s[1] <= 36;
    }

    // Cast kinds -> the entity's Animation; anything unknown falls back to the right swing.
    private static Animation licowitchAnimFor(int kind) {
        switch (kind) {
            case 1: return LicowitchEntity.ANIMATION_SWING_LEFT;
            case 2: return LicowitchEntity.ANIMATION_SPELL_0;
            case 3: return LicowitchEntity.ANIMATION_SPELL_1;
            case 4: return LicowitchEntity.ANIMATION_EAT;
            case 0:
            default: return LicowitchEntity.ANIMATION_SWING_RIGHT;
        }
    }

    private static boolean isLicowitchCastAnim(Animation a) {
        return a == LicowitchEntity.ANIMATION_SWING_RIGHT || a == LicowitchEntity.ANIMATION_SWING_LEFT
                || a == LicowitchEntity.ANIMATION_SPELL_0 || a == LicowitchEntity.ANIMATION_SPELL_1
                || a == LicowitchEntity.ANIMATION_EAT;
    }

    /** Drives the dummy's animation to the current cast (or stops it). */
    public static void applyLicowitchCast(UUID id, LicowitchEntity dummy) {
        if (dummy == null) return;
        int[] s = LICOWITCH_CASTS.get(id);
        if (s == null) {
            // Only cast animations are cleared. Any other animation the dummy is playing is left
            // running.
            if (isLicowitchCastAnim(dummy.getAnimation())) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(licowitchAnimFor(s[0]));
        dummy.setAnimationTick(s[1]);
    }

    /** Re-syncs the dummy's cast animation and advances it, ending the cast once the animation has run out. */
    public static void advanceLicowitchCast(UUID id, LicowitchEntity dummy) {
        int[] s = LICOWITCH_CASTS.get(id);
        if (s == null) return;
        // The current tick is applied before incrementing. For a duration of 20, ticks 0..20 are
        // shown over 21 calls, and the entry is removed on the call that raises the tick to 21.
        applyLicowitchCast(id, dummy);
        s[1]++;
        // The int[] is changed in place, so the map entry needs no re-put. An unknown kind runs
        // for the right swing's duration, matching licowitchAnimFor's fallback.
        if (s[1] > licowitchAnimFor(s[0]).getDuration()) {
            LICOWITCH_CASTS.remove(id);
            if (dummy != null && isLicowitchCastAnim(dummy.getAnimation())) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    /** Marks/clears a teleport and, when an active one ends, spawns PURPLE_WITCH_EXPLOSION particles at the destination. */
    public static void setLicowitchTeleport(UUID id, boolean active, net.minecraft.world.phys.Vec3 pos) {
        // ConcurrentHashMap rejects null values, so pos must be non-null when active is true.
        if (active) { LICOWITCH_TELEPORTS.put(id, pos); return; }
        // Particles need an entry that was actually removed. Repeated "inactive" calls, or one
        // with no prior teleport, spawn nothing. The burst is placed at the pos passed here, not
        // at the stored destination.
        boolean had = LICOWITCH_TELEPORTS.remove(id) != null;
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (had && level != null) {
            java.util.Random rng = new java.util.Random();
            int count = 8 + rng.nextInt(8); // 8..15 particles
            for (int i = 0; i < count; i++) {
                // The burst spreads ±0.3 blocks on x and z, and ±1.5 blocks on y around one block
                // above pos.
                level.m_7106_(ACParticleRegistry.PURPLE_WITCH_EXPLOSION.get(),
                        pos.f_82479_ + (rng.nextFloat() - 0.5F) * 0.6F,
                        (pos.f_82480_ + 1.0D) + (rng.nextFloat() - 0.5F) * 3.0F,
                        pos.f_82481_ + (rng.nextFloat() - 0.5F) * 0.6F,
                        0.0D, 0.0D, 0.0D);
            }
        }
    }
    public static net.minecraft.world.phys.Vec3 getLicowitchTeleport(UUID id) { return LICOWITCH_TELEPORTS.get(id); }
    public static boolean isLicowitchTeleporting(UUID id) { return LICOWITCH_TELEPORTS.containsKey(id); }

    // Cached reflection handles for the entity's model ramp fields.
    private static void resolveLicowitchFields() {
        if (licowitchFieldsResolved) return;
        licowitchFieldsResolved = true;
        try {
            licowitchTeleportProgressField = LicowitchEntity.class.getDeclaredField("teleportingProgress");
            licowitchPrevTeleportProgressField = LicowitchEntity.class.getDeclaredField("prevTeleportingProgress");
            licowitchArmsProgressField = LicowitchEntity.class.getDeclaredField("uncrossedArmsProgress");
            licowitchPrevArmsProgressField = LicowitchEntity.class.getDeclaredField("prevUncrossedArmsProgress");
            for (Field f : new Field[]{licowitchTeleportProgressField, licowitchPrevTeleportProgressField,
                    licowitchArmsProgressField, licowitchPrevArmsProgressField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Licowitch ramp fields; the teleport double and arm fold are disabled.", t);
        }
    }

    /**
     * Keeps the dummy's state synced: the teleport destination, arms crossed while idle and uncrossed while busy
     * (teleporting or casting anything but the eat cast), the held item, and the teleport and arms ramps.
     */
    public static void updateLicowitchState(LicowitchEntity dummy, UUID id) {
        net.minecraft.world.phys.Vec3 teleport = LICOWITCH_TELEPORTS.get(id);
        dummy.setTeleportingToPos(teleport);
        int[] s = LICOWITCH_CASTS.get(id);
        boolean nonEatCasting = s != null && s[0] != 4; // kind 4 is the eat cast
        boolean busy = teleport != null || nonEatCasting;
        dummy.setArmsCrossed(!busy);
        // Held item: the sugar staff during kinds 2/3 and the candy cane for the first 90 ticks of eating.
        // Only replaced when it changes.
        net.minecraft.world.item.ItemStack held = net.minecraft.world.item.ItemStack.f_41583_;
        if (s != null && (s[0] == 2 || s[0] == 3))
            held = new net.minecraft.world.item.ItemStack(ACItemRegistry.SUGAR_STAFF.get());
        else if (s != null && s[0] == 4 && s[1] < 90)
            held = new net.minecraft.world.item.ItemStack(ACBlockRegistry.CANDY_CANE.get());
        // The main-hand stack is replaced only when it differs, not rewritten every update.
        if (!net.minecraft.world.item.ItemStack.m_41728_(dummy.m_21205_(), held)) {
            dummy.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, held);
        }

        resolveLicowitchFields();
        // Teleport destination, arm crossing and held item are already synced above. Only the two
        // ramps depend on reflection.
        if (licowitchTeleportProgressField == null || licowitchArmsProgressField == null) return;
        try {
            // Teleport ramp up to 40 while teleporting, and back down quickly once the teleport has ended.
            float progress = licowitchTeleportProgressField.getFloat(dummy);
            licowitchPrevTeleportProgressField.setFloat(dummy, progress);
            // The teleport ramp rises by 1 up to 40, taking 40 calls, and falls by 10 clamped at
            // 0. From 40 it goes 30, 20, 10, 0, taking 4 calls.
            if (teleport != null && progress < 40.0F) progress++;
            else if (teleport == null && progress > 0.0F) progress = Math.max(0F, progress - 10F);
            licowitchTeleportProgressField.setFloat(dummy, progress);

            float arms = licowitchArmsProgressField.getFloat(dummy);
            licowitchPrevArmsProgressField.setFloat(dummy, arms);
            // The arms ramp runs 0..5 one step per call. The eat cast does not count as busy, so
            // the arms stay crossed while eating.
            if (busy && arms < 5.0F) arms++;
            else if (!busy && arms > 0.0F) arms--;
            licowitchArmsProgressField.setFloat(dummy, arms);
        } catch (Throwable ignored) {}
    }

    // ---- Caniac lunge, whirl spin and run bend ----
    // Caniac: the lunge animation and the held "whirl" spin of the arms.
    private static final Map<UUID, int[]> CANIAC_LUNGES = new ConcurrentHashMap<>();
    private static final Set<UUID> CANIAC_SPINNING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, CaniacSpin> CANIAC_SPINS = new ConcurrentHashMap<>();
    // Caniac per-player spin state (arm rotations + the spin tick counter).
    private static final class CaniacSpin {
        int ticks; float leftArmRot; float rightArmRot; boolean spinSecondArm;
    }

    /**
     * A new lunge restarts at tick 0 even if one is already running.
     */
    public static void startCaniacLunge(UUID id) { CANIAC_LUNGES.put(id, new int[]{0}); }
    public static void setCaniacSpinning(UUID id, boolean spinning) {
        if (spinning) CANIAC_SPINNING.add(id); else CANIAC_SPINNING.remove(id);
    }
    public static boolean isCaniacSpinning(UUID id) { return CANIAC_SPINNING.contains(id); }

    // Reflection handles for the Caniac's arm-spin and run-bend fields.
    private static Field caniacLeftArmRotField;
    private static Field caniacPrevLeftArmRotField;
    private static Field caniacRightArmRotField;
    private static Field caniacPrevRightArmRotField;
    private static Field caniacRunProgressField;
    private static Field caniacPrevRunProgressField;
    private static boolean caniacFieldsResolved;

    // -- Caniac animation: lunge ----
    public static void advanceCaniacLunge(UUID id, CaniacEntity dummy) {
        int[] s = CANIAC_LUNGES.get(id);
        if (s == null) {
            if (dummy != null && dummy.getAnimation() == CaniacEntity.ANIMATION_LUNGE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(CaniacEntity.ANIMATION_LUNGE);
            dummy.setAnimationTick(s[0]);
        }
        s[0]++;
        if (s[0] > CaniacEntity.ANIMATION_LUNGE.getDuration()) {
            CANIAC_LUNGES.remove(id);
            if (dummy != null && dummy.getAnimation() == CaniacEntity.ANIMATION_LUNGE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static void resolveCaniacFields() {
        if (caniacFieldsResolved) return;
        caniacFieldsResolved = true;
        try {
            caniacLeftArmRotField = CaniacEntity.class.getDeclaredField("leftArmRot");
            caniacPrevLeftArmRotField = CaniacEntity.class.getDeclaredField("prevLeftArmRot");
            caniacRightArmRotField = CaniacEntity.class.getDeclaredField("rightArmRot");
            caniacPrevRightArmRotField = CaniacEntity.class.getDeclaredField("prevRightArmRot");
            caniacRunProgressField = CaniacEntity.class.getDeclaredField("runProgress");
            caniacPrevRunProgressField = CaniacEntity.class.getDeclaredField("prevRunProgress");
            for (Field f : new Field[]{caniacLeftArmRotField, caniacPrevLeftArmRotField,
                    caniacRightArmRotField, caniacPrevRightArmRotField,
                    caniacRunProgressField, caniacPrevRunProgressField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Caniac animation fields; the whirl and run lean are disabled.", t);
        }
    }

    /**
     * Keeps the dummy's arm spin and run bend in sync. While whirl-spinning (and not lunging), spins the arms up to
     * 30 degrees per tick, the off arm joining after half a turn, and spawns dust under the arms; otherwise eases
     * the arms back to 0. Steps {@code runProgress} by the player's sprint flag.
     */
    public static void updateCaniacState(CaniacEntity dummy, net.minecraft.world.entity.player.Player player, UUID id) {
        boolean lunging = CANIAC_LUNGES.containsKey(id);
        // Mirror the player's sprint state onto the dummy.
        boolean sprinting = player.m_20142_();
        if (dummy.isRunning() != sprinting) {
            dummy.setRunning(sprinting);
        }
        // A lunge suppresses the whirl. The spin set entry is kept, so spinning resumes once the
        // lunge ends.
        boolean spinning = CANIAC_SPINNING.contains(id) && !lunging;
        // Spin state lives here, not on the dummy. The dummy's arm fields are overwritten from it
        // on every call.
        CaniacSpin s = CANIAC_SPINS.computeIfAbsent(id, k -> new CaniacSpin());
        // The values are captured before this call's change so the dummy's prev fields get last
        // call's rotation.
        float prevL = s.leftArmRot, prevR = s.rightArmRot;
        if (spinning) {
            s.ticks++;
            // Spin speed grows by 5 per tick and caps at 30 from tick 6. The leading arm reaches
            // 105 at tick 6 and 195 at tick 9.
            float spin = Math.min(30, s.ticks * 5F);
            boolean leftHanded = player.m_5737_() == net.minecraft.world.entity.HumanoidArm.LEFT;
            if (leftHanded) {
                s.leftArmRot += spin;
                // The off arm joins once the leading arm's rotation mod 360 passes 180, which is
                // tick 9 from rest, and it spins that same tick. spinSecondArm stays set until
                // spinning stops.
                if (s.leftArmRot % 360F > 180F) s.spinSecondArm = true;
                if (s.spinSecondArm) s.rightArmRot += spin;
            } else {
                s.rightArmRot += spin;
                if (s.rightArmRot % 360F > 180F) s.spinSecondArm = true;
                if (s.spinSecondArm) s.leftArmRot += spin;
            }
            if (Mth.m_14177_(s.leftArmRot) % 180F > 70F)  spawnCaniacArmParticles(dummy, true);
            if (Mth.m_14177_(s.rightArmRot) % 180F > 70F) spawnCaniacArmParticles(dummy, false);
        } else {
            s.ticks = 0;
            s.spinSecondArm = false;
            // Arms return faster when a lunge interrupts the whirl: 40 degrees per call against
            // 15.
            float rate = lunging ? 40F : 15F;
            if (Mth.m_14177_(s.leftArmRot) != 0F)  s.leftArmRot = Mth.m_14148_(s.leftArmRot, 0F, rate);
            if (Mth.m_14177_(s.rightArmRot) != 0F) s.rightArmRot = Mth.m_14148_(s.rightArmRot, 0F, rate);
        }
        // Sprint mirroring and spin state still update when the reflection handles are
        // unavailable.
        resolveCaniacFields();
        if (caniacLeftArmRotField == null) return;
        try {
            caniacPrevLeftArmRotField.setFloat(dummy, prevL);
            caniacLeftArmRotField.setFloat(dummy, s.leftArmRot);
            caniacPrevRightArmRotField.setFloat(dummy, prevR);
            caniacRightArmRotField.setFloat(dummy, s.rightArmRot);
            // Run bend ramps up while sprinting, back down otherwise.
            float run = caniacRunProgressField.getFloat(dummy);
            caniacPrevRunProgressField.setFloat(dummy, run);
            // The run bend runs 0..5, one step per call.
            if (sprinting && run < 5.0F) run++;
            else if (!sprinting && run > 0.0F) run--;
            caniacRunProgressField.setFloat(dummy, run);
        } catch (Throwable ignored) {}
    }

    // Dust particle of the ground block under the spinning arm.
    private static void spawnCaniacArmParticles(CaniacEntity dummy, boolean left) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        java.util.Random rng = new java.util.Random();
        // Both offsets are rotated by the dummy's f_20883_ in radians, so left and right follow
        // its facing. The left arm is at +0.75 on x, the right at -0.75.
        net.minecraft.world.phys.Vec3 sideOffset = new net.minecraft.world.phys.Vec3(0, 0.2D, rng.nextFloat() * 0.5D - 0.25D).m_82524_(-dummy.f_20883_ * ((float)Math.PI / 180F));
        net.minecraft.world.phys.Vec3 spawnAt = dummy.m_20182_().m_82549_(new net.minecraft.world.phys.Vec3(left ? 0.75D : -0.75D, 1D, rng.nextFloat() * -0.5D + 0.5D).m_82524_(-dummy.f_20883_ * ((float)Math.PI / 180F)));
        // The particle is placed one block above the found ground block, at the spawn point's x
        // and z.
        net.minecraft.core.BlockPos ground = net.minecraft.core.BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, spawnAt)).m_7495_();
        net.minecraft.world.level.block.state.BlockState blockState = level.m_8055_(ground);
        if (blockState.m_280296_()) {
            level.m_6493_(new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.f_123794_, blockState), true,
                    spawnAt.f_82479_, ground.m_123342_() + 1, spawnAt.f_82481_,
                    sideOffset.f_82479_, sideOffset.f_82480_, sideOffset.f_82481_);
        }
    }

    // ---- Gingerbread animations (swing, limbs, dance, jump) ----

    public static void startGingerbreadSwing(UUID id, boolean leftHand) {
        // Restarts the swing at tick 0. The hand is stored as 1 for left and 0 for right.
        GINGERBREAD_SWINGS.put(id, new int[]{0, leftHand ? 1 : 0});
    }

    // A mask of 0 clears the entry.
    public static void setGingerbreadLimbs(UUID id, int mask) {
        if (mask == 0) GINGERBREAD_LIMBS.remove(id); else GINGERBREAD_LIMBS.put(id, mask);
    }

    public static void setGingerbreadDancing(UUID id, boolean dancing) {
        if (dancing) GINGERBREAD_DANCING.add(id); else GINGERBREAD_DANCING.remove(id);
    }

    /**
     * Advances and applies the gingerbread swing animation on the dummy.
     */
    public static void advanceGingerbreadSwing(UUID player,
            GingerbreadManEntity dummy) {
        int[] swing = GINGERBREAD_SWINGS.get(player);
        Animation left =
                GingerbreadManEntity.ANIMATION_SWING_LEFT;
        Animation right =
                GingerbreadManEntity.ANIMATION_SWING_RIGHT;
        // No entry means no swing is running.
        if (swing == null) {
            // swing ended: drop a lingering swing animation but leave other
            // animations to their owner.
            if (dummy != null && (dummy.getAnimation() == left || dummy.getAnimation() == right)) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        // Any value other than 1 selects the right swing.
        Animation anim = swing[1] == 1 ? left : right;
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(swing[0]);
        }
        swing[0]++;
        // The counter advances even when dummy is null, so the swing still ends on time without a
        // dummy. As with the fidgets, ticks up to and including the duration are applied.
        if (swing[0] > anim.getDuration()) {
            GINGERBREAD_SWINGS.remove(player);
            if (dummy != null && dummy.getAnimation() == anim) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    /**
     * Plays one-shot idle fidget animations. While the player stands still on the
     * ground, each call rolls a 1-in-{@code chance} chance to start one chosen by
     * {@code picker}; it then plays to its end unless it stops being eligible.
     */
    private static void driveIdleFidget(Mob dummy, Player player, UUID id, boolean eligible,
            int chance, Function<Random, Animation> picker) {
        // The dummy must implement IAnimatedEntity, or this cast throws.
        IAnimatedEntity animated = (IAnimatedEntity) dummy;
        Object[] state = IDLE_FIDGETS.get(id);
        if (state == null) {
            // A fidget only starts when the dummy has no animation at all, so it never overrides a
            // swing, jump or other running animation.
            if (!eligible || animated.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                return;
            }
            double dx = player.m_20185_() - player.f_19790_;
            double dz = player.m_20189_() - player.f_19792_;
            boolean onGround = player.m_20096_();
            // A squared horizontal step of at most 0.0004 means at most 0.02 blocks of horizontal
            // movement between the two positions.
            boolean standingStill = onGround && dx * dx + dz * dz <= 0.0004D;
            if (!standingStill) {
                return;
            }
            // The seed depends only on the game time and the uuid's low bits, so a given player
            // gets the same roll for the same game time. Repeated calls within one tick therefore
            // agree instead of re-rolling. Long overflow in the products just wraps.
            Random rand = new Random(player.m_9236_().m_46467_() * 341873128712L
                    + id.getLeastSignificantBits() * 132897987541L);
            // Each eligible call has roughly a 1-in-chance hit, for example 1 in 150 for the
            // gingerbread. nextInt throws if chance is zero or negative.
            if (rand.nextInt(chance) != 0) {
                return;
            }
            Animation chosen = picker.apply(rand);
            if (chosen == null) {
                return;
            }
            // The state holds the Animation and a boxed Integer tick. The casts below depend on
            // this layout.
            state = new Object[]{chosen, 0};
            IDLE_FIDGETS.put(id, state);
        }

        Animation anim = (Animation) state[0];
        if (!eligible) {
            // interrupted by something: abandon the fidget so the dummy stops mid-anim.
            IDLE_FIDGETS.remove(id);
            if (animated.getAnimation() == anim) {
                animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }

        int tick = (Integer) state[1];
        animated.setAnimation(anim);
        animated.setAnimationTick(tick);
        state[1] = tick + 1;
        // The tick runs from 0 to the duration inclusive. For example, with a duration of 20,
        // ticks 0..20 are applied over 21 calls and the fidget is removed after tick 20.
        if (tick + 1 > anim.getDuration()) {
            IDLE_FIDGETS.remove(id);
            if (animated.getAnimation() == anim) {
                animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    private static Field gingerbreadSitProgressField;
    private static Field gingerbreadPrevSitProgressField;
    private static boolean gingerbreadFieldsResolved;

    private static void resolveGingerbreadFields() {
        if (gingerbreadFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failed lookup is not retried every tick and the
        // warning is logged only once.
        gingerbreadFieldsResolved = true;
        try {
            Class<?> c = GingerbreadManEntity.class;
            gingerbreadSitProgressField = c.getDeclaredField("sitProgress");
            gingerbreadPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            gingerbreadSitProgressField.setAccessible(true);
            gingerbreadPrevSitProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Gingerbread Man animation fields; the sit pose is disabled.",
                    t);
        }
    }

    /**
     * Applies the per-tick gingerbread dummy state from one player's current data:
     * variant, jump animation, lost limbs, dancing, idle fidgets, sitting, and
     * clears the carry state.
     */
    public static void updateGingerbreadState(GingerbreadManEntity dummy, Player p,
            UUID id) {
        // stable cosmetic variant derived from the uuid
        dummy.setVariant(variantFor(id, 9));
        // This is the ground-to-air edge test. A jump starts only while airborne, not airborne
        // last call, rising, with no jump already running and no swing.
        boolean airborne = !p.m_20096_();
        boolean[] air = GINGERBREAD_AIR.computeIfAbsent(id, k -> new boolean[1]);
        int[] jump = GINGERBREAD_JUMPS.get(id);
        Animation jumpAnim =
                GingerbreadManEntity.ANIMATION_IDLE_JUMP;
        // Start the jump on a ground -> air transition while rising. Suppressed while a
        // swing or another jump is active.
        if (airborne && !air[0] && (p.m_20186_() - p.f_19791_) > 0.0D && jump == null
                && !GINGERBREAD_SWINGS.containsKey(id)) {
            // The jump begins at animation tick 5 rather than 0, so the first five ticks of
            // ANIMATION_IDLE_JUMP are skipped.
            jump = new int[]{5};
            GINGERBREAD_JUMPS.put(id, jump);
        }
        // Updated after the start check so a single takeoff starts at most one jump.
        air[0] = airborne;
        if (jump != null) {
            if (GINGERBREAD_SWINGS.containsKey(id)) {
                // a swing started: drop the jump entirely rather than letting it finish late.
                GINGERBREAD_JUMPS.remove(id);
                if (dummy.getAnimation() == jumpAnim) {
                    dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
                }
            } else {
                dummy.setAnimation(jumpAnim);
                dummy.setAnimationTick(jump[0]);
                jump[0]++;
                if (jump[0] > jumpAnim.getDuration()) {
                    GINGERBREAD_JUMPS.remove(id);
                    if (dummy.getAnimation() == jumpAnim) {
                        dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
                    }
                }
            }
        }
        // apply the lost-limb mask to the dummy so its model hides them.
        int limbs = GINGERBREAD_LIMBS.getOrDefault(id, 0);
        // Bit mapping: bit 0 is (true, true), bit 1 is (false, true), bit 2 is (true, false) and
        // bit 3 is (false, false). For example, a mask of 5 sets bits 0 and 2.
        dummy.setLostLimb(true, true, (limbs & 1) != 0);
        dummy.setLostLimb(false, true, (limbs & 2) != 0);
        dummy.setLostLimb(true, false, (limbs & 4) != 0);
        dummy.setLostLimb(false, false, (limbs & 8) != 0);
        boolean dancing = GINGERBREAD_DANCING.contains(id);
        // setDancing is called only when the value changes.
        if (dummy.isDancing() != dancing) {
            dummy.setDancing(dancing);
        }
        // ease danceProgress one step per tick toward 5 while dancing and 0 otherwise.
        dummy.prevDanceProgress = dummy.danceProgress;
        // danceProgress moves between 0 and 5, one step per tick, so a full transition takes five
        // ticks.
        if (dancing && dummy.danceProgress < 5f) {
            dummy.danceProgress = dummy.danceProgress + 1f;
        } else if (!dancing && dummy.danceProgress > 0f) {
            dummy.danceProgress = dummy.danceProgress - 1f;
        }
        // standing-still fidget. The fidget set adapts to sneaking: standing gets
        // fall-over / jump / waves, sneaking gets only the waves.
        driveIdleFidget(dummy, p, id,
                !GINGERBREAD_JUMPS.containsKey(id) && !GINGERBREAD_SWINGS.containsKey(id)
                        && !dancing,
                150, rand -> {
                    // Standing gives each of the four animations a 25% share. Sneaking splits
                    // 50/50 between the two waves.
                    float r = rand.nextFloat();
                    if (!p.m_6047_()) {
                        if (r < 0.25f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_JUMP;
                        } else if (r < 0.5f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_FALL_OVER;
                        } else if (r < 0.75f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_WAVE_LEFT;
                        } else {
                            return GingerbreadManEntity.ANIMATION_IDLE_WAVE_RIGHT;
                        }
                    }
                    return r < 0.5f
                            ? GingerbreadManEntity.ANIMATION_IDLE_WAVE_LEFT
                            : GingerbreadManEntity.ANIMATION_IDLE_WAVE_RIGHT;
                });
        // the morph never carries items.
        dummy.prevCarryItemProgress = 0f;
        dummy.carryItemProgress = 0f;
        // sneaking drives the sit pose via sitProgress (0 stand -> 10 sit).
        boolean crouching = p.m_6047_();
        if (dummy.isSitting() != crouching) {
            dummy.setSitting(crouching);
        }
        resolveGingerbreadFields();
        // Only the sitProgress field is checked here. A null means the lookup failed and the sit
        // pose is skipped.
        if (gingerbreadSitProgressField == null) {
            return;
        }
        try {
            float sit = gingerbreadSitProgressField.getFloat(dummy);
            // The previous value is copied before stepping so the prev and current values differ
            // by at most one step. Sitting goes from 0 to 10 over ten ticks.
            gingerbreadPrevSitProgressField.setFloat(dummy, sit);
            if (crouching && sit < 10f) {
                sit = sit + 1f;
            } else if (!crouching && sit > 0f) {
                sit = sit - 1f;
            }
            gingerbreadSitProgressField.setFloat(dummy, sit);
        } catch (Throwable ignored) {
        }
    }

    // Caramel Cube
    private static Field caramelSquishProgressField, caramelPrevSquishProgressField;
    private static Field caramelJumpProgressField, caramelPrevJumpProgressField;
    private static Field caramelJiggleTimeField, caramelPrevJiggleTimeField;
    private static boolean caramelFieldsResolved;

    /**
     * Sets whether a player's Caramel Cube is in its squished pose.
     */
    public static void setCaramelCubeSquishing(UUID id, boolean squishing) {
        if (squishing) {
            CARAMEL_SQUISHING.add(id);
        } else {
            CARAMEL_SQUISHING.remove(id);
        }
    }

    private static void resolveCaramelFields() {
        if (caramelFieldsResolved) {
            return;
        }
        caramelFieldsResolved = true;
        try {
            Class<?> c = CaramelCubeEntity.class;
            caramelSquishProgressField = c.getDeclaredField("squishProgress");
            caramelPrevSquishProgressField = c.getDeclaredField("prevSquishProgress");
            caramelJumpProgressField = c.getDeclaredField("jumpProgress");
            caramelPrevJumpProgressField = c.getDeclaredField("prevJumpProgress");
            caramelJiggleTimeField = c.getDeclaredField("jiggleTime");
            caramelPrevJiggleTimeField = c.getDeclaredField("prevJiggleTime");
            for (Field f : new Field[]{caramelSquishProgressField, caramelPrevSquishProgressField,
                    caramelJumpProgressField, caramelPrevJumpProgressField, caramelJiggleTimeField,
                    caramelPrevJiggleTimeField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Nulling the field that gates the update means a partial lookup disables all six
            // fields instead of leaving some resolved.
            caramelSquishProgressField = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Caramel Cube animation fields; the squish poses are disabled.",
                    t);
        }
    }

    /**
     * Drives the Caramel Cube dummy's jump, squish and jiggle progress from the
     * player's ground state; a landing triggers a squish, a jiggle, a sound and
     * particles.
     */
    public static void updateCaramelCubeState(CaramelCubeEntity dummy, Player p, UUID id) {
        // The size is rewritten only when it differs from 2.
        if (dummy.getSlimeSize() != 2) {
            dummy.setSlimeSize(2, true);
        }
        boolean[] visual = CARAMEL_VISUALS.computeIfAbsent(id, k -> new boolean[2]);
        boolean airborne = !p.m_20096_();
        // The landing latch in visual[0] is set only on the air-to-ground edge. Because visual[1]
        // is updated after this check, each landing latches once.
        if (!airborne && visual[1]) {
            // air -> ground transition: the cube just landed.
            visual[0] = true;
        }
        visual[1] = airborne;
        // The cube squishes only on the ground, either while held by setCaramelCubeSquishing or
        // while the landing latch is set.
        boolean squish = !airborne && (CARAMEL_SQUISHING.contains(id) || visual[0]);
        resolveCaramelFields();
        if (caramelSquishProgressField == null) {
            return;
        }
        try {
            float jp = caramelJumpProgressField.getFloat(dummy);
            caramelPrevJumpProgressField.setFloat(dummy, jp);
            // Jump progress rises to 3 while airborne and falls back to 0 on the ground, one step
            // per tick.
            if (airborne && jp < 3.0f) {
                jp = jp + 1.0f;
            } else if (!airborne && jp > 0.0f) {
                jp = jp - 1.0f;
            }
            caramelJumpProgressField.setFloat(dummy, jp);

            float sp = caramelSquishProgressField.getFloat(dummy);
            caramelPrevSquishProgressField.setFloat(dummy, sp);
            if (squish && sp < 5.0f) {
                sp = sp + 1.0f;
                // Clearing the landing latch here means a landing squish ramps up for five ticks
                // and then eases back down. It stays down only while CARAMEL_SQUISHING holds the
                // id.
                if (sp >= 5.0f) {
                    visual[0] = false;
                }
            } else if (!squish && sp > 0.0f) {
                sp = sp - 1.0f;
            }
            caramelSquishProgressField.setFloat(dummy, sp);

            float jt = caramelJiggleTimeField.getFloat(dummy);
            caramelPrevJiggleTimeField.setFloat(dummy, jt);
            // While the landing latch is set and the cube is grounded, jiggleTime is held at 5. It
            // only counts down after the latch clears at full squish. On that tick jt is 5, so
            // particles spawn once. On the next tick jt is 4, so the sound plays one tick after
            // the particles. Three more ticks then bring it to 0.
            if (visual[0] && !airborne) {
                jt = 5.0f;
            } else if (jt > 0.0f) {
                if (jt == 4f) {
                    // play the big caramel sound at the start of the jiggle
                    ClientLevel cl =
                            Minecraft.m_91087_().f_91073_;
                    // With no client level loaded, the sound is skipped but the countdown still
                    // runs.
                    if (cl != null) {
                        Random random = new Random();
                        // The pitch is ((a - b) * 0.2 + 1) / 0.8 with a and b in [0, 1). It lies
                        // between about 1.0 (0.8 / 0.8) and 1.5 (1.2 / 0.8), centred on 1.25.
                        cl.m_7785_(dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_(),
                                ACSoundRegistry.CARAMEL_CUBE_BIG
                                        .get(),
                                SoundSource.HOSTILE, 1.0f,
                                ((random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f) / 0.8f, false);
                    }
                }
                if (jt > 4f) {
                    spawnCaramelLandParticles(dummy);
                }
                jt = jt - 1.0f;
            }
            caramelJiggleTimeField.setFloat(dummy, jt);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Spawns the landing caramel-drop burst around the dummy.
     */
    private static void spawnCaramelLandParticles(CaramelCubeEntity dummy) {
        ClientLevel cl =
                Minecraft.m_91087_().f_91073_;
        if (cl == null) {
            return;
        }
        Random random = new Random();
        int size = 3;
        // size * 6 gives 18 drops. Each horizontal offset is scaled by size * 0.5 * spread = 1.5 * spread,
        // which ranges from 0.975 to 1.725.
        for (int i = 0; i < size * 6; i++) {
            float angle = random.nextFloat() * ((float) Math.PI * 2F);
            float spread = random.nextFloat() * 0.5F + 0.65F;
            float offsetX = Mth.m_14031_(angle) * size * 0.5F * spread;
            float offsetZ = Mth.m_14089_(angle) * size * 0.5F * spread;
            // Drops spawn 0.15 above the dummy's y with zero velocity.
            cl.m_7106_(ACParticleRegistry.CARAMEL_DROP.get(), dummy.m_20185_() + offsetX,
                    dummy.m_20186_() + 0.15000000596046448D, dummy.m_20189_() + offsetZ, 0.0D, 0.0D, 0.0D);
        }
    }

    // Candicorn
    // per-player particle cooldown
    private static final Map<UUID, int[]> CANDICORN_PARTICLE_CD =
            new ConcurrentHashMap<>();

    /** Starts a Candicorn stab. */
    public static void startCandicornStab(UUID id) {
        // Starting a stab or buck replaces any running one and restarts it at tick 0.
        CANDICORN_STABS.put(id, new int[]{0, 0}); // [tick, kind]
    }

    /**
     * Starts a Candicorn buck.
     */
    public static void startCandicornBuck(UUID id) {
        // Kind 1 marks a buck. It shares the CANDICORN_STABS entry, so a buck and a stab never run
        // at once.
        CANDICORN_STABS.put(id, new int[]{0, 1}); // [tick, kind]
    }

    /**
     * Sets whether the player is charging (see CANDICORN_CHARGING).
     */
    public static void setCandicornCharging(UUID id, boolean charging) {
        if (charging) {
            CANDICORN_CHARGING.add(id);
        } else {
            CANDICORN_CHARGING.remove(id);
        }
    }

    /**
     * True while the player is charging.
     */
    public static boolean isCandicornCharging(UUID id) {
        return CANDICORN_CHARGING.contains(id);
    }

    /**
     * Sets whether the player's Candicorn is saddled.
     */
    public static void setCandicornSaddled(UUID id, boolean saddled) {
        if (saddled) {
            CANDICORN_SADDLED.add(id);
        } else {
            CANDICORN_SADDLED.remove(id);
        }
    }

    /**
     * True when this player's Candicorn is saddled.
     */
    public static boolean isCandicornSaddled(UUID id) {
        return CANDICORN_SADDLED.contains(id);
    }

    /**
     * Stores a mount's Candicorn meter (see CANDICORN_METERS).
     */
    public static void setCandicornMeter(UUID id, float meter) {
        CANDICORN_METERS.put(id, meter);
    }

    /**
     * The last stored Candicorn meter for {@code id} (1 if never set).
     */
    public static float getCandicornMeter(UUID id) {
        // An unset Candicorn meter reads as 1, while an unset Tremorsaurus ride meter reads as 0.
        return CANDICORN_METERS.getOrDefault(id, 1f);
    }

    /**
     * Stores a mount's Tremorsaurus ride meter (see TREMORSAURUS_RIDE_METERS).
     */
    public static void setTremorsaurusRideMeter(UUID id, float meter) {
        TREMORSAURUS_RIDE_METERS.put(id, meter);
    }

    /**
     * The last stored Tremorsaurus ride meter for {@code id} (0 if never set).
     */
    public static float getTremorsaurusRideMeter(UUID id) {
        return TREMORSAURUS_RIDE_METERS.getOrDefault(id, 0f);
    }

    /**
     * Tremorsaurus ride state: steering yaw and strafe/forward drive.
     */
    public static final class TremorsaurusRide {
        public float driveYaw;
        public float strafe;
        public float forward;
    }

    /**
     * Stores a mount's Tremorsaurus ride state; ridden=false clears it.
     */
    public static void setTremorsaurusRide(UUID id, boolean ridden, float driveYaw, float strafe,
            float forward) {
        // Removing on unridden is what makes a null from getTremorsaurusRide mean nobody rides.
        if (!ridden) {
            TREMORSAURUS_RIDES.remove(id);
            return;
        }
        // The same instance is reused and updated in place, so a reference returned by the getter
        // sees later values.
        TremorsaurusRide r =
                TREMORSAURUS_RIDES.computeIfAbsent(id, k -> new TremorsaurusRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
    }

    /**
     * The Tremorsaurus ride for {@code id}, or null when nobody rides it.
     */
    @Nullable
    public static TremorsaurusRide getTremorsaurusRide(UUID id) {
        return TREMORSAURUS_RIDES.get(id);
    }

    /**
     * Atlatitan ride state: whether it is ridden, steering yaw, strafe/forward
     * drive, pitch and the rideable countdown.
     */
    public static final class AtlatitanRide {
        public boolean ridden;
        public float driveYaw;
        public float strafe;
        public float forward;
        public float pitch;
        /**
         * rideable countdown; rideable while > 0
         */
        public int rideableFor;
    }

    /**
     * Stores a mount's ride state; ridden=false with rideableFor<=0 clears.
     * While unridden the strafe/forward drive is zeroed.
     */
    public static void setAtlatitanRide(UUID id, boolean ridden, float driveYaw,
            float strafe, float forward, float pitch, int rideableFor) {
        // An unridden Atlatitan keeps its entry while rideableFor > 0, which isRideable relies on.
        if (!ridden && rideableFor <= 0) {
            ATLATITAN_RIDES.remove(id);
            return;
        }
        AtlatitanRide r = ATLATITAN_RIDES.computeIfAbsent(id, k -> new AtlatitanRide());
        r.ridden = ridden;
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
        r.pitch = pitch;
        r.rideableFor = rideableFor;
        // An unridden but rideable entry always reports zero strafe and forward, whatever was
        // passed in.
        if (!ridden) {
            r.strafe = 0f;
            r.forward = 0f;
        }
    }

    /**
     * The stored ride for {@code id}, or null if none.
     */
    @Nullable
    public static AtlatitanRide getAtlatitanRide(UUID id) {
        return ATLATITAN_RIDES.get(id);
    }

    /**
     * Subterranodon flight state: steering yaw and pitch, strafe/forward drive,
     * meter, climbing/descending and hovering flags.
     */
    public static final class SubterranodonRide {
        public float driveYaw;
        public float drivePitch;
        public float strafe;
        public float forward;
        public float meter;
        public boolean climbing;
        public boolean descending;
        public boolean hovering;
    }

    /**
     * Stores a mount's flight state; ridden=false clears.
     */
    public static void setSubterranodonRide(UUID id, boolean ridden, float driveYaw,
            float drivePitch, float strafe, float forward, float meter,
            boolean climbing, boolean descending, boolean hovering) {
        // Only the flags passed in are stored. Climbing, descending and hovering are not checked
        // against each other.
        if (!ridden) {
            SUBTERRANODON_RIDES.remove(id);
            return;
        }
        SubterranodonRide r =
                SUBTERRANODON_RIDES.computeIfAbsent(id, k -> new SubterranodonRide());
        r.driveYaw = driveYaw;
        r.drivePitch = drivePitch;
        r.strafe = strafe;
        r.forward = forward;
        r.meter = meter;
        r.climbing = climbing;
        r.descending = descending;
        r.hovering = hovering;
    }

    /**
     * The Subterranodon flight state for {@code id}, or null if unridden.
     */
    @Nullable
    public static SubterranodonRide getSubterranodonRide(UUID id) {
        return SUBTERRANODON_RIDES.get(id);
    }

    /**
     * Vallumraptor ride state: steering yaw and strafe/forward drive.
     */
    public static final class VallumraptorRide {
        public float driveYaw;
        public float strafe;
        public float forward;
    }

    /**
     * Stores a mount's Vallumraptor ride state; ridden=false clears.
     */
    public static void setVallumraptorRide(UUID id, boolean ridden, float driveYaw,
            float strafe, float forward) {
        if (!ridden) {
            VALLUMRAPTOR_RIDES.remove(id);
            return;
        }
        VallumraptorRide r = VALLUMRAPTOR_RIDES.computeIfAbsent(id, k -> new VallumraptorRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
    }

    /**
     * The Vallumraptor ride for {@code id}, or null if unridden.
     */
    @Nullable
    public static VallumraptorRide getVallumraptorRide(UUID id) {
        return VALLUMRAPTOR_RIDES.get(id);
    }

    /**
     * True while the Atlatitan is rideable (rideableFor > 0).
     */
    public static boolean isAtlatitanRideable(UUID id) {
        // A missing entry counts as not rideable.
        AtlatitanRide r = ATLATITAN_RIDES.get(id);
        return r != null && r.rideableFor > 0;
    }

    /**
     * Tremorzilla ride state: steering yaw, strafe/forward drive and pitch.
     */
    public static final class TremorzillaRide {
        public float driveYaw;
        public float strafe;
        public float forward;
        public float pitch;
    }
    private static Field candicornRunProgressField;
    private static Field candicornPrevRunProgressField;
    private static Field candicornLeapProgressField;
    private static Field candicornPrevLeapProgressField;
    private static Field candicornChargeProgressField;
    private static Field candicornPrevChargeProgressField;
    private static Field candicornTailYawField;
    private static Field candicornPrevTailYawField;
    private static Field candicornLeapPitchField;
    private static Field candicornPrevLeapPitchField;
    private static Field candicornVehicleProgressField;
    private static Field candicornPrevVehicleProgressField;
    private static Field candicornManeAngleField;
    private static Field candicornPrevManeAngleField;
    private static Field candicornSitProgressField;
    private static Field candicornPrevSitProgressField;
    private static boolean candicornFieldsResolved;

    /**
     * Stores a mount's Tremorzilla ride state; ridden=false clears.
     */
    public static void setTremorzillaRide(UUID id, boolean ridden, float driveYaw, float strafe,
            float forward, float pitch) {
        if (!ridden) {
            TREMORZILLA_RIDES.remove(id);
            return;
        }
        TremorzillaRide r = TREMORZILLA_RIDES.computeIfAbsent(id, k -> new TremorzillaRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
        r.pitch = pitch;
    }

    /**
     * The Tremorzilla ride for {@code id}, or null if unridden.
     */
    @Nullable
    public static TremorzillaRide getTremorzillaRide(UUID id) {
        return TREMORZILLA_RIDES.get(id);
    }

    /**
     * Stores a mount's Tremorzilla ride meter.
     */
    public static void setTremorzillaRideMeter(UUID id, float meter) {
        TREMORZILLA_RIDE_METERS.put(id, meter);
    }


    public static float getTremorzillaRideMeter(UUID mount) {
        // A mount with no synced meter reads as 0.
        return TREMORZILLA_RIDE_METERS.getOrDefault(mount, 0f);
    }

    /**
     * stab[0] is the tick to show and stab[1] picks buck or stab. The tick is applied before it is
     * incremented, so with a duration of 10, ticks 0 through 10 are shown and the entry is dropped
     * once the counter reaches 11. The counter advances even when there is no dummy.
     */
    public static void advanceCandicornStab(UUID player, CandicornEntity dummy) {
        int[] stab = CANDICORN_STABS.get(player);
        Animation anim = stab != null && stab[1] == 1 ? CandicornEntity.ANIMATION_BUCK : CandicornEntity.ANIMATION_STAB;
        if (stab == null) {
            // Only a stab or buck pose is cleared here, so idle fidgets or other animations on the
            // dummy are left running.
            if (dummy != null && (dummy.getAnimation() == CandicornEntity.ANIMATION_STAB || dummy.getAnimation() == CandicornEntity.ANIMATION_BUCK)) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(stab[0]);
        }
        stab[0]++;
        if (stab[0] > anim.getDuration()) {
            CANDICORN_STABS.remove(player);
            if (dummy != null && dummy.getAnimation() == anim) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    private static void resolveCandicornFields() {
        if (candicornFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failed lookup is not retried every tick.
        candicornFieldsResolved = true;
        try {
            Class<?> c = CandicornEntity.class;
            candicornRunProgressField = c.getDeclaredField("runProgress");
            candicornPrevRunProgressField = c.getDeclaredField("prevRunProgress");
            candicornLeapProgressField = c.getDeclaredField("leapProgress");
            candicornPrevLeapProgressField = c.getDeclaredField("prevLeapProgress");
            candicornChargeProgressField = c.getDeclaredField("chargeProgress");
            candicornPrevChargeProgressField = c.getDeclaredField("prevChargeProgress");
            candicornTailYawField = c.getDeclaredField("tailYaw");
            candicornPrevTailYawField = c.getDeclaredField("prevTailYaw");
            candicornLeapPitchField = c.getDeclaredField("leapPitch");
            candicornPrevLeapPitchField = c.getDeclaredField("prevLeapPitch");
            candicornVehicleProgressField = c.getDeclaredField("vehicleProgress");
            candicornPrevVehicleProgressField = c.getDeclaredField("prevVehicleProgress");
            candicornManeAngleField = c.getDeclaredField("maneAngle");
            candicornPrevManeAngleField = c.getDeclaredField("prevManeAngle");
            candicornSitProgressField = c.getDeclaredField("sitProgress");
            candicornPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            for (Field f : new Field[]{candicornRunProgressField, candicornPrevRunProgressField,
                    candicornLeapProgressField, candicornPrevLeapProgressField,
                    candicornChargeProgressField, candicornPrevChargeProgressField,
                    candicornTailYawField, candicornPrevTailYawField,
                    candicornLeapPitchField, candicornPrevLeapPitchField,
                    candicornVehicleProgressField, candicornPrevVehicleProgressField,
                    candicornManeAngleField, candicornPrevManeAngleField,
                    candicornSitProgressField, candicornPrevSitProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the run field is nulled because it is the one checked before any progress
            // update. Fields resolved before the failure are therefore never used.
            candicornRunProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Candicorn animation fields; the run/leap/charge poses are disabled.", t);
        }
    }

    public static void updateCandicornState(CandicornEntity dummy, Player player, Player rider, UUID id) {
        dummy.setVariant(variantFor(id, 5));

        // Running follows the player's sprint; while ridden, the rider's horizontal travel also counts.
        boolean moving = player.m_20142_();
        if (!moving && rider != null) {
            double dx = rider.m_20185_() - rider.f_19790_;
            double dz = rider.m_20189_() - rider.f_19792_;
            // The squared distance is compared with 0.6 squared, so no square root is needed.
            moving = dx * dx + dz * dz > 0.36; // more than 0.6 blocks per tick
        }
        if (dummy.isRunning() != moving) dummy.setRunning(moving);

        // Leaping: while ridden use the rider's airborne state; otherwise the player's.
        boolean leaping = rider != null ? !rider.m_20096_() : !player.m_20096_();
        if (dummy.isLeaping() != leaping) dummy.setLeaping(leaping);

        boolean charging = CANDICORN_CHARGING.contains(id);
        if (dummy.isCharging() != charging) dummy.setCharging(charging);
        // Charge direction follows the rider's (or the player's) yaw.
        float chargeYaw = rider != null ? rider.m_6080_() : player.m_6080_();
        dummy.setChargeYaw(chargeYaw);

        // Mirror the synced saddle.
        boolean saddled = CANDICORN_SADDLED.contains(id);
        if (dummy.m_6254_() != saddled) dummy.setSaddled(saddled);

        // Idle fidgets while unridden and otherwise still: 15% a buck, 45% a tail flick,
        // 40% a nibble.
        driveIdleFidget(dummy, player, id,
                rider == null && !charging && !leaping && !player.m_6047_()
                        && CANDICORN_STABS.get(id) == null,
                200,
                roll -> {
                    float r = roll.nextFloat();
                    if (r < 0.15f) {
                        return CandicornEntity.ANIMATION_BUCK;
                    }
                    // Rolls from 0.15 up to 0.60 are the 45% tail flick, split evenly between the
                    // two flick animations at about 22.5% each.
                    return r < 0.60f
                            ? (roll.nextBoolean() ? CandicornEntity.ANIMATION_TAIL_FLICK_1
                                    : CandicornEntity.ANIMATION_TAIL_FLICK_2)
                            : CandicornEntity.ANIMATION_NIBBLE_IDLE;
                });

        resolveCandicornFields();
        // If reflection failed, the state flags and idle fidget above still apply; only the eased
        // progress values are skipped.
        if (candicornRunProgressField == null) return;
        try {
            // Run stride ramps up while running and back down once it stops.
            float run = candicornRunProgressField.getFloat(dummy);
            // Each prev field takes last tick's value before the current one steps, so the pair
            // brackets exactly one step.
            candicornPrevRunProgressField.setFloat(dummy, run);
            // Progress moves one unit per tick between 0 and 5, so a pose takes five ticks to
            // reach full and five to go away.
            if (moving && run < 5f) run += 1f;
            else if (!moving && run > 0f) run -= 1f;
            candicornRunProgressField.setFloat(dummy, run);

            float leap = candicornLeapProgressField.getFloat(dummy);
            candicornPrevLeapProgressField.setFloat(dummy, leap);
            if (leaping && leap < 5f) leap += 1f;
            else if (!leaping && leap > 0f) leap -= 1f;
            candicornLeapProgressField.setFloat(dummy, leap);

            float charge = candicornChargeProgressField.getFloat(dummy);
            candicornPrevChargeProgressField.setFloat(dummy, charge);
            if (charging && charge < 5f) charge += 1f;
            else if (!charging && charge > 0f) charge = Math.max(0f, charge - 0.25f);
            candicornChargeProgressField.setFloat(dummy, charge);

            // Leap pitch, driven by vertical motion since last tick.
            Player mover = rider != null ? rider : player;
            float dy = (float) (mover.m_20186_() - mover.f_19791_);
            // Vertical motion is clamped and multiplied by degrees per radian, so pitch runs from
            // about -85.9 at 1.5 blocks up to about +28.6 at 0.5 blocks down; rising tilts the
            // pitch negative.
            float pitch = Mth.m_14036_(dy, -0.5f, 1.5f) * -57.295776F;
            candicornPrevLeapPitchField.setFloat(dummy, candicornLeapPitchField.getFloat(dummy));
            candicornLeapPitchField.setFloat(dummy, pitch);

            // Tail yaw eases toward the body yaw.
            float tail = candicornTailYawField.getFloat(dummy);
            candicornPrevTailYawField.setFloat(dummy, tail);
            candicornTailYawField.setFloat(dummy, Mth.m_14148_(tail, dummy.f_20883_, 10f));

            // Sit while sneaking, unless carrying a passenger or riding something.
            boolean sitting = player.m_6047_() && !player.m_20160_() && !player.m_20159_();
            float sit = candicornSitProgressField.getFloat(dummy);
            candicornPrevSitProgressField.setFloat(dummy, sit);
            if (sitting && sit < 5f) {
                sit += 1f;
            } else if (!sitting && sit > 0f) {
                sit -= 1f;
            }
            candicornSitProgressField.setFloat(dummy, sit);

            // Ridden progress ramps up while a rider is on and back down once they leave.
            boolean ridden = rider != null;
            float vehicle = candicornVehicleProgressField.getFloat(dummy);
            candicornPrevVehicleProgressField.setFloat(dummy, vehicle);
            if (ridden && vehicle < 5f) vehicle += 1f;
            else if (!ridden && vehicle > 0f) vehicle -= 1f;
            candicornVehicleProgressField.setFloat(dummy, vehicle);

            // Lean the mane toward the side the rider is turning to.
            float mane = candicornManeAngleField.getFloat(dummy);
            candicornPrevManeAngleField.setFloat(dummy, mane);
            if (rider != null) {
                float diff = Mth.m_14118_(rider.m_6080_(), dummy.f_20883_);
                // A yaw difference of 2 degrees or less leaves the mane as it is. With no rider
                // the mane holds its last angle instead of returning to centre.
                if (Math.abs(diff) > 2f) mane = Mth.m_14121_(mane, diff < 0 ? -1f : 1f, 0.3f);
            }
            candicornManeAngleField.setFloat(dummy, mane);

            // Client-only charge aura: spawn charge particles at the horn while charged up.
            int[] cd = CANDICORN_PARTICLE_CD.computeIfAbsent(id, k -> new int[1]);
            // The cooldown is set to 3 and then drops to 2 in the same tick, so while charged one
            // particle spawns every third tick. Charge above 2.5 needs three ticks of charging and
            // lingers about ten ticks after charging stops.
            if (cd[0] <= 0 && charge > 2.5f) {
                cd[0] = 3;
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null) {
                    // Horn offset in front of the eyes, rotated by the charge yaw.
                    Vec3 horn = dummy.m_20182_().m_82549_(new Vec3(0.0, dummy.m_20192_() - 0.1, dummy.m_20205_() + 0.8)
                            .m_82524_((float) Math.toRadians(-chargeYaw)));
                    Particle p = mc.f_91061_.m_107370_(ACParticleRegistry.CANDICORN_CHARGE.get(),
                            horn.f_82479_, horn.f_82480_, horn.f_82481_, -1, 0, chargeYaw);
                    if (p instanceof CandicornChargeParticle ch) {
                        ch.setFadeColor(dummy.getParticleColor());
                    }
                }
            }
            // Any reflection failure partway through leaves the earlier fields updated this tick
            // and skips the rest.
            if (cd[0] > 0) cd[0]--;
        } catch (Throwable ignored) {
        }
    }

    /** A variant in [0, bound) from the synced colour, or from the UUID hash until one is synced. */
    private static int variantFor(UUID id, int bound) {
        Integer colour = GUMMY_COLORS.get(id);
        // floorMod keeps a negative hash inside the range. A synced colour is clamped instead, so
        // a colour of 7 with a bound of 5 gives variant 4.
        int v = colour != null ? colour : Math.floorMod(id.hashCode(), bound);
        return Math.min(Math.max(v, 0), bound - 1);
    }

    /** Sets the synced gum worm digging, biting and leaping flags of a morphed player. */
    public static void setGumWormState(UUID id, boolean digging, boolean biting, boolean leaping) {
        setFlag(GUM_WORM_DIGGING, id, digging);
        setFlag(GUM_WORM_BITING, id, biting);
        setFlag(GUM_WORM_LEAPING, id, leaping);
    }

    /**
     * Synced gum worm riding state for a morphed player.
     */
    public static final class GumWormRide {
        /** Ride mode; 0 means not ridden. */
        public int mode;
        public float steer;
        public int leapTime, maxLeapTime;
    }

    private static final Map<UUID, GumWormRide> GUM_WORM_RIDES = new ConcurrentHashMap<>();

    /** Ticks a grab outlives its last server refresh. */
    private static final int TREMORSAURUS_GRAB_TIMEOUT = 3;

    /**
     * The local player's current grab ({@code null} when not held) — see {@link #setTremorsaurusGrab}.
     */
    private static volatile TremorsaurusGrab tremorsaurusGrab;

    /**
     * {@code active=false} clears the grab; {@code active=true} sets the jaw position and
     * resets the timeout.
     */
    public static void setTremorsaurusGrab(boolean active, double jawX, double jawY, double jawZ) {
        if (!active) {
            tremorsaurusGrab = null;
            return;
        }
        // The existing grab is reused and written back through the volatile field, so readers see
        // the new jaw and the reset count.
        TremorsaurusGrab grab = tremorsaurusGrab;
        if (grab == null) grab = new TremorsaurusGrab();
        grab.jaw = new Vec3(jawX, jawY, jawZ);
        grab.silentTicks = 0;
        tremorsaurusGrab = grab;
    }

    /** Expires the grab after {@link #TREMORSAURUS_GRAB_TIMEOUT} ticks without a server refresh. */
    public static void tickTremorsaurusGrab() {
        TremorsaurusGrab grab = tremorsaurusGrab;
        // A refresh resets the count to 0, so the grab survives three ticks with no refresh and is
        // cleared on the fourth.
        if (grab != null && ++grab.silentTicks > TREMORSAURUS_GRAB_TIMEOUT) {
            tremorsaurusGrab = null;
        }
    }

    public static TremorsaurusGrab getTremorsaurusGrab() {
        return tremorsaurusGrab;
    }

    public static final class TremorsaurusGrab {
        /** World-space jaw anchor for the local player's grab. */
        public Vec3 jaw = Vec3.f_82478_;
        /** Ticks since the last server refresh. */
        public int silentTicks;
    }

    /** Synced unlocked morph types, replaced as a whole on each sync. */
    private static volatile Set<MorphType> unlocked = EnumSet.noneOf(MorphType.class);

    /** Replace the snapshot from the server. */
    public static void setUnlocked(Set<MorphType> types) {
        // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so the empty
        // case builds a fresh empty set instead. Copying also keeps later changes to the caller's
        // set out of the snapshot.
        unlocked = types.isEmpty() ? EnumSet.noneOf(MorphType.class) : EnumSet.copyOf(types);
    }

    /** Whether {@code type} is ungated or unlocked. */
    public static boolean isUnlocked(MorphType type) {
        // A null type counts as unlocked, and so does any type that progression does not gate.
        return type == null || !MorphProgression.isGated(type) || unlocked.contains(type);
    }

    public static boolean isMorphAvailable(MorphType type) {
        Player self = Minecraft.m_91087_().f_91074_;
        // Without a local player nothing is available.
        return self != null && (self.m_7500_() || self.m_20310_(2) || isUnlocked(type));
    }

    public static boolean isGumWormDigging(UUID id) {
        return GUM_WORM_DIGGING.contains(id);
    }

    public static void setGumWormLeaping(UUID id, boolean leaping) {
        setFlag(GUM_WORM_LEAPING, id, leaping);
    }

    public static boolean isGumWormBiting(UUID id) {
        return GUM_WORM_BITING.contains(id);
    }

    public static boolean isGumWormLeaping(UUID id) {
        // The synced flag and a running ride leap timer each count as leaping on their own.
        if (GUM_WORM_LEAPING.contains(id)) return true;
        // A ridden gum worm also counts as leaping while its ride leap timer runs.
        GumWormRide ride = GUM_WORM_RIDES.get(id);
        return ride != null && ride.leapTime > 0;
    }

    private static Field sweetishFishLandProgressField;
    private static Field sweetishFishPrevLandProgressField;
    private static Field sweetishFishPitchField;
    private static Field sweetishFishPrevPitchField;
    private static boolean sweetishFishFieldsResolved;

    private static void resolveSweetishFishFields() {
        // Resolved once; a failure nulls the land field, which callers use as the signal that
        // these poses are unavailable.
        if (sweetishFishFieldsResolved) return;
        sweetishFishFieldsResolved = true;
        try {
            Class<?> c = SweetishFishEntity.class;
            sweetishFishLandProgressField = c.getDeclaredField("landProgress");
            sweetishFishPrevLandProgressField = c.getDeclaredField("prevLandProgress");
            sweetishFishPitchField = c.getDeclaredField("fishPitch");
            sweetishFishPrevPitchField = c.getDeclaredField("prevFishPitch");
            for (Field f : new Field[]{sweetishFishLandProgressField, sweetishFishPrevLandProgressField,
                    sweetishFishPitchField, sweetishFishPrevPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            sweetishFishLandProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Sweetish Fish animation fields; the flop/pitch poses are disabled.", t);
        }
    }

    /** The synced gummy colour for a morphed player, or one from the UUID hash until it is synced. */
    private static GummyColors gummyColorFor(UUID id) {
        Integer synced = GUMMY_COLORS.get(id);
        // floorMod keeps a negative hash inside the range of valid ordinals. A synced value is
        // passed through as it is.
        return GummyColors.fromOrdinal(synced != null ? synced
                : Math.floorMod(id.hashCode(), GummyColors.values().length));
    }

    public static void setFishBucketed(UUID id, boolean bucketed) {
        if (bucketed) {
            BUCKETED_FISH.add(id);
        } else {
            BUCKETED_FISH.remove(id);
        }
    }

    public static boolean isFishBucketed(UUID id) {
        return BUCKETED_FISH.contains(id);
    }

    /** Whether {@code id}'s current morph is bucketable and synced as carried in a bucket. */
    public static boolean isCarriedInBucket(UUID id) {
        MorphType t = getType(id);
        // Trilocaris and Sea Pig count as bucketable here but are not among the morphs that beach
        // on land.
        return (t == MorphType.SWEETISH_FISH
                || t == MorphType.RADGILL
                || t == MorphType.TRILOCARIS
                || t == MorphType.LANTERNFISH
                || t == MorphType.SEA_PIG
                || t == MorphType.TRIPODFISH
                || t == MorphType.GOSSAMER_WORM) && isFishBucketed(id);
    }

    public static void setFishFlying(UUID id, boolean flying) {
        if (flying) {
            FISH_FLYING.add(id);
        } else {
            FISH_FLYING.remove(id);
        }
    }

    /** How many client ticks an armed beach snap stays valid. */
    private static final int BEACH_MORPH_ARM_TICKS = 40;

    public static void setFishBeached(UUID id, boolean beached) {
        if (beached) {
            SERVER_BEACHED.add(id);
        } else {
            SERVER_BEACHED.remove(id);
        }
    }

    private static final double BEACH_CONTACT_SLACK = 0.35;

    private static final double BOUNCE_RELEASE_STEP = 0.25;
    private static final double BOUNCE_RELEASE_DONE = 0.02;

    private static void armMorphBeachSnap(UUID id, MorphType newType) {
        // A bucketed fish, or a morph that does not beach, never arms a snap.
        if (newType == null || !beachesOnLand(newType)) return;
        if (isFishBucketed(id)) return; // a bucketed fish does not beach
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player player = level == null ? null : level.m_46003_(id);
        // Spectators, passengers, flying, gliding or fish-flying players, and morphs that are not dry, are skipped.
        if (player == null || player.m_5833_() || player.m_20159_() || player.m_150110_().f_35935_
                || player.m_21255_() || FISH_FLYING.contains(id)
                || !isDryFor(newType, player)) return;
        // The window closes a fixed number of ticks after arming; armed at game time 1000, a
        // beaching at time 1040 still snaps and one at 1041 does not.
        BEACH_MORPH_ARM.put(id, level.m_46467_() + BEACH_MORPH_ARM_TICKS);
    }

    /** The morphs that beach on land. */
    private static boolean beachesOnLand(MorphType t) {
        return t == MorphType.SWEETISH_FISH || t == MorphType.RADGILL || t == MorphType.LANTERNFISH
                || t == MorphType.TRIPODFISH || t == MorphType.GOSSAMER_WORM;
    }

    /** Whether the morph's own abilities report the player as out of water. */
    private static boolean isDryFor(MorphType t, Player player) {
        return switch (t) {
            case SWEETISH_FISH -> SweetishFishAbilities.isDry(player);
            case RADGILL -> RadgillAbilities.isDry(player);
            case LANTERNFISH -> LanternfishAbilities.isDry(player);
            case TRIPODFISH -> TripodfishAbilities.isDry(player);
            case GOSSAMER_WORM -> GossamerWormAbilities.isDry(player);
            // Any morph outside the beaching set is never treated as dry, so it can never arm a
            // snap.
            default -> false;
        };
    }

    /**
     * Marks the player beached; if a morph snap was armed and has not expired, the beached
     * ramp snaps to full on its next step.
     */
    public static void markBeached(UUID id) {
        // Only the first transition into beached consumes the armed window; repeated marks while
        // already beached change nothing.
        if (!BEACHED.add(id)) {
            return;
        }
        // The arm is removed even when expired, so a late beaching cannot reuse it.
        Long armedUntil = BEACH_MORPH_ARM.remove(id);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (armedUntil != null && level != null && level.m_46467_() <= armedUntil) {
            BEACH_SNAP.add(id);
        }
    }

    /** Steps a beached progress field by one toward {@code max} or 0; a pending snap jumps to {@code max} with no interpolation. */
    private static void stepBeachRamp(Field progress, Field prev, Object dummy, UUID id, boolean beached, float max) {
        float value = getFloatField(progress, dummy, 0.0F);
        // The && means a pending snap is only consumed on a beached step; while not beached it
        // stays queued for the next beached step.
        boolean snap = beached && BEACH_SNAP.remove(id);
        float next;
        if (beached) {
            next = snap ? max : Math.min(max, value + 1.0F);
        } else {
            next = Math.max(0.0F, value - 1.0F);
        }
        // On a snap prev is set equal to next, so the renderer shows full beaching at once instead
        // of blending up from the old value. Example with max 5 and value 1: a snap gives prev 5
        // and next 5, while a normal step gives prev 1 and next 2.
        setFloatField(prev, dummy, snap ? next : value);
        setFloatField(progress, dummy, next);
    }

    private static void setFlag(Set<UUID> set, UUID id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    public static void setGumWormRide(UUID id, int deltaCode, float steer, int leapTime, int maxLeapTime) {
        // A code of 0 removes the ride. Any other code updates the same ride object in place, so a
        // ride already returned by getGumWormRide reflects the change.
        if (deltaCode == 0) {
            GUM_WORM_RIDES.remove(id);
            return;
        }
        GumWormRide ride = GUM_WORM_RIDES.computeIfAbsent(id, k -> new GumWormRide());
        ride.mode = deltaCode;
        ride.steer = steer;
        ride.leapTime = leapTime;
        ride.maxLeapTime = maxLeapTime;
    }

    /** The replicated ride for a morphed UUID, or {@code null} when they aren't riding. */
    @Nullable
    public static GumWormRide getGumWormRide(UUID id) {
        return GUM_WORM_RIDES.get(id);
    }

    public static boolean isGumWormRidden(UUID id) {
        return GUM_WORM_RIDES.containsKey(id);
    }

    public static void setGumWormDigging(UUID id, boolean digging) {
        setFlag(GUM_WORM_DIGGING, id, digging);
    }

    // ----- Sweetish Fish -----

    /**
     * Updates and returns whether a fish morph counts as beached. Leaving dry land clears the
     * beach state; on dry land the player is beached once grounded, once the server reports it,
     * or once the ground below is close enough.
     */
    public static boolean updateBeached(net.minecraft.world.entity.player.Player player, java.util.UUID id, boolean dry) {
        // Leaving dry land clears the local beach, snap and arm entries. SERVER_BEACHED is not
        // touched here.
        if (!dry) {
            BEACHED.remove(id);
            BEACH_SNAP.remove(id);
            BEACH_MORPH_ARM.remove(id);
            return false;
        }
        // Once beached, the state sticks while dry, even if the player rises. Only a call with dry
        // false clears it.
        if (BEACHED.contains(id)) {
            return true;
        }
        if (player.m_20096_() || player.f_201939_) {
            markBeached(id);
            return true;
        }
        if (SERVER_BEACHED.contains(id)) {
            markBeached(id);
            return true;
        }
        // Airborne: still beached when the ground is only a short distance below.
        double groundY = fishGroundBelow(player);
        // Up to 0.35 blocks above the hit still counts as beached, so a short hop on land keeps
        // the flop pose.
        if (!Double.isNaN(groundY) && player.m_20186_() - groundY <= BEACH_CONTACT_SLACK) {
            markBeached(id);
            return true;
        }
        return false;
    }

    /**
     * Drives the Sweetish Fish dummy's colour, land flop and pitch from the morphed player's state.
     */
    public static void updateSweetishFishState(SweetishFishEntity dummy, Player player, UUID id) {
        dummy.setGummyColor(gummyColorFor(id));
        resolveSweetishFishFields();
        // The land progress field is the only handle checked, so it gates all the reflective
        // writes below.
        if (sweetishFishLandProgressField == null) return;
        
        try {
            // Dry means on land without being bucketed or flying.
            boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
            boolean dry = !isFishBucketed(id) && !flying && SweetishFishAbilities.isDry(player);
            boolean beached = updateBeached(player, id, dry);

            stepBeachRamp(sweetishFishLandProgressField, sweetishFishPrevLandProgressField, dummy, id, beached, 5.0F);

            // Pitch follows vertical motion in water and levels out on dry land.
            float pitch = sweetishFishPitchField.getFloat(dummy);
            // The previous pitch is stored before the new one is written, so the render pose
            // interpolates across exactly one update.
            sweetishFishPrevPitchField.setFloat(dummy, pitch);
            // On dry land the target is level. Otherwise it is the dummy's vertical velocity times
            // 3, so 0.2 gives 0.6.
            float pitchTarget = dry ? 0.0F : (float)dummy.m_20184_().f_82480_ * 3.0F;
            // The target is clamped to ±1.4 and turned into degrees with the sign flipped. 0.6
            // becomes about -34.4, and the pitch moves toward it with a step of 5.
            pitch = Mth.m_14148_(pitch, Mth.m_14036_(pitchTarget, -1.4F, 1.4F) * -(180F / (float)Math.PI), 5.0F);
            sweetishFishPitchField.setFloat(dummy, pitch);

            // A kick chance of 1.0 means every landing kicks back up with 0.5.
            advanceFishBounce(player, id, beached, 1.0F, FLOP_KICK);
        } catch (Throwable ignored) {}
    }

    /**
     * Client-side flop bounce of a beached fish morph: a render Y that falls under gravity onto
     * the ground below and is kicked back up with {@code kickPower}, with probability
     * {@code kickChance}. When the bounce ends, the render Y eases back to the player's position.
     */
    private static final class FishBounce {
        boolean active;
        double y, yO, vy;
        int lastTick;        // player.f_19797_ at the last step; a longer gap re-anchors
        int driftTicks;
    }
    // Flop-bounce kick powers.
    public static final double FLOP_KICK = 0.5D;
    public static final double FLOP_KICK_MINE = 0.6D;
    public static final double FLOP_KICK_WORM = 0.25D;
    private static boolean radgillFieldsResolved;
    private static java.lang.reflect.Field radgillLandProgressField;
    private static java.lang.reflect.Field radgillPrevLandProgressField;
    private static java.lang.reflect.Field radgillFishPitchField;
    private static java.lang.reflect.Field radgillPrevFishPitchField;

    private static void advanceFishBounce(net.minecraft.world.entity.player.Player player, java.util.UUID id, boolean beached, float kickChance, double kickPower) {
        FishBounce b = FISH_BOUNCES.computeIfAbsent(id, k -> new FishBounce());
        // Only other players bounce, and only while beached and not flying, riding or spectating.
        boolean active = player != net.minecraft.client.Minecraft.m_91087_().f_91074_
                && beached && !FISH_FLYING.contains(player.m_20148_())
                && !player.m_150110_().f_35935_ && !player.m_21255_()
                && !player.m_20159_() && !player.m_5833_();
        double ground = active ? fishGroundBelow(player) : Double.NaN;
        if (!active || Double.isNaN(ground)) {
            // A bounce that is not running does nothing here. A player who was never beached gets
            // no easing step.
            if (!b.active) return;
            // lastTick keeps advancing while easing out. A bounce that restarts before it settles
            // continues from the eased Y without re-anchoring.
            b.lastTick = player.f_19797_;
            b.yO = b.y;
            b.vy = 0;
            b.driftTicks = 0;
            // Eases a quarter of the remaining distance per tick. A 1.0 gap becomes 0.75, then
            // 0.5625, and is below the 0.02 cutoff after about 14 ticks.
            b.y += (player.m_20186_() - b.y) * BOUNCE_RELEASE_STEP;
            // Settled once close enough to the real position.
            if (Math.abs(player.m_20186_() - b.y) <= BOUNCE_RELEASE_DONE) b.active = false;
            return;
        }
        // Re-anchor on start, after a lapse of more than 3 ticks or on a large gap; ease back
        // when a moderate gap persists for more than 5 ticks.
        double gap = Math.abs(b.y - player.m_20186_());
        // Re-anchor when the bounce starts, when this method has not run for more than 3 ticks of
        // player.f_19797_, or when the render Y is more than 6 blocks from the player. Otherwise a
        // stale bounce resumes from a position the player has long left.
        boolean anchor = !b.active || player.f_19797_ - b.lastTick > 3 || gap > 6.0;
        boolean driftEase = false;
        if (!anchor) {
            // A gap above 2 blocks that lasts more than 5 consecutive ticks turns on easing. Any
            // tick with a gap of 2 or less resets the count.
            if (gap > 2.0) driftEase = ++b.driftTicks > 5;
            else b.driftTicks = 0;
        }
        if (anchor) {
            b.active = true;
            b.y = player.m_20186_();
            b.yO = b.y;
            // On re-anchor, vy takes only downward motion from the Y change since player.f_19791_,
            // and any upward change becomes 0. So the bounce never starts by shooting up. A fall
            // of 0.3 starts it at -0.3.
            b.vy = Math.min(0, player.m_20186_() - player.f_19791_);
            b.driftTicks = 0;
        }
        b.lastTick = player.f_19797_;
        b.yO = b.y;
        // Easing pulls the render Y a quarter of the way toward the player before the gravity
        // step. The bounce keeps running, but it cannot drift away indefinitely.
        if (driftEase) b.y += (player.m_20186_() - b.y) * 0.25;
        // Gravity comes first, then drag. After a 0.5 kick, vy goes 0.5 -> 0.4116 -> 0.3250 and
        // then turns negative within a few more ticks.
        b.vy = (b.vy - 0.08) * 0.98;
        b.y += b.vy;
        // Clamp to the ground so the render Y never sinks below the collider top. Each landing
        // rolls a new kick, and a failed roll leaves vy at 0 until gravity pulls again.
        if (b.y <= ground) {
            b.y = ground;
            // A chance of 1 or more skips the random draw, so the player's random source is not
            // consumed.
            b.vy = kickChance >= 1.0F || player.m_217043_().m_188501_() < kickChance ? kickPower : 0;
        }
    }

    /**
     * Y of the nearest collider top within 4 blocks below the player (fluids ignored), or NaN.
     */
    private static double fishGroundBelow(net.minecraft.world.entity.player.Player player) {
        // The ray starts 0.05 above the player's Y, so a block top level with the player's feet is
        // still hit. It reaches 4 blocks down and passes through fluids.
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_());
        net.minecraft.world.phys.BlockHitResult hit = player.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                from, from.m_82520_(0, -4, 0), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // Returns the hit point's Y, which is the top surface of the collider. NaN means no block
        // within range, and callers must check for it.
        return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK ? hit.m_82450_().f_82480_ : Double.NaN;
    }

    /** Interpolated bounce render Y, or null when no bounce is active. */
    public static Double getFishBounceY(UUID id, float partialTick) {
        FishBounce b = FISH_BOUNCES.get(id);
        return b != null && b.active ? Mth.m_14139_(partialTick, b.yO, b.y) : null;
    }

    // ----- Radgill -----

    private static void resolveRadgillFields() {
        // The flag is set before the lookup, so a failed lookup is not retried on every update.
        if (radgillFieldsResolved) return;
        radgillFieldsResolved = true;
        try {
            Class<?> c = RadgillEntity.class;
            radgillLandProgressField = c.getDeclaredField("landProgress");
            radgillPrevLandProgressField = c.getDeclaredField("prevLandProgress");
            radgillFishPitchField = c.getDeclaredField("fishPitch");
            radgillPrevFishPitchField = c.getDeclaredField("prevFishPitch");
            for (Field f : new Field[]{
                    radgillLandProgressField, radgillPrevLandProgressField,
                    radgillFishPitchField, radgillPrevFishPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only this handle is cleared on failure. It is the one checked before any reflective
            // access, so the other handles are never used.
            radgillLandProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Radgill animation fields; the flop/pitch poses are disabled.", t);
        }
    }
    /** Length of the Radgill bite head-jerk, in ticks. */
    private static final int RADGILL_BITE_TIME = 6;

    /** Starts the Radgill bite head-jerk for a player. */
    public static void setRadgillBite(java.util.UUID player) {
        // Restarts the jerk from 0, even while a bite is already playing.
        RADGILL_BITES.put(player, 0);
    }

    /**
     * Drives the Radgill dummy's land flop, pitch and bite head-jerk, and spawns splash
     * particles when the player enters or leaves acid.
     */
    public static void updateRadgillState(RadgillEntity dummy, Player player, UUID id) {
        resolveRadgillFields();
        if (radgillLandProgressField == null) return;
        try {
            boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
            boolean dry = !isFishBucketed(id) && !flying && RadgillAbilities.isDry(player);
            boolean beached = updateBeached(player, id, dry);

            stepBeachRamp(radgillLandProgressField, radgillPrevLandProgressField, dummy, id, beached, 5.0F);

            // Pitch follows vertical motion, clamped.
            float pitch = radgillFishPitchField.getFloat(dummy);
            radgillPrevFishPitchField.setFloat(dummy, pitch);
            // The Radgill uses a factor of 1.8 and a clamp of ±1.0, so its pitch tops out at about
            // 57 degrees.
            float pitchTarget = Mth.m_14036_((float)dummy.m_20184_().f_82480_ * 1.8F, -1.0F, 1.0F);
            float fishPitch = pitchTarget * -(180F / (float)Math.PI);

            // Bite: a half-sine jerk of up to 35 degrees over the bite time.
            Integer bite = RADGILL_BITES.get(id);
            if (bite != null) {
                // The added pitch is sin(pi * bite / 6) * 35. Bite 0 adds 0, bite 3 adds 35, and
                // bite 5 adds about 17.5.
                fishPitch += Mth.m_14031_(3.1415927F * bite / RADGILL_BITE_TIME) * 35F;
                // The bite counter runs 0..5, one step per update, and the entry is dropped after
                // the sixth.
                if (bite + 1 >= RADGILL_BITE_TIME) {
                    RADGILL_BITES.remove(id);
                } else {
                    RADGILL_BITES.put(id, bite + 1);
                }
            }

            radgillFishPitchField.setFloat(dummy, fishPitch);
            boolean inAcid = player.getFluidTypeHeight(ACFluidRegistry.ACID_FLUID_TYPE.get()) > 0;
            // Particles spawn only on the update where acid contact changes, not on every tick
            // spent in acid.
            if (inAcid != RADGILL_IN_ACID.contains(id)) {
                net.minecraft.util.RandomSource random = player.m_217043_();
                // The loop bound is evaluated again on every pass, so a new random value is drawn
                // each time.
                for (int i = 0; i < 5 + random.m_188503_(5); i++) {
                    player.m_9236_().m_7106_(ACParticleRegistry.RADGILL_SPLASH.get(),
                            player.m_20208_(0.8F),
                            player.m_20191_().f_82289_ + 0.1F,
                            player.m_20262_(0.8F),
                            (random.m_188500_() - 0.5F) * 0.3F,
                            0.1F + random.m_188501_() * 0.3F,
                            (random.m_188500_() - 0.5F) * 0.3F);
                }
                if (inAcid) {
                    RADGILL_IN_ACID.add(id);
                } else {
                    RADGILL_IN_ACID.remove(id);
                }
            }

            advanceFishBounce(player, id, beached, 1.0F, FLOP_KICK);
        } catch (Throwable ignored) {}
    }

    // ----- Gummy Bear -----

    // Reflective handles onto the bear's sit / stand animation state.
    private static java.lang.reflect.Field gummyBearSitProgressField;
    private static java.lang.reflect.Field gummyBearPrevSitProgressField;
    private static java.lang.reflect.Field gummyBearStandProgressField;
    private static java.lang.reflect.Field gummyBearPrevStandProgressField;
    private static boolean gummyBearFieldsResolved;

    /**
     * EAT has no code in setGummyBearState. It starts only from advanceGummyBearAnim while an
     * entity is held.
     */
    private static final int BEAR_ANIM_MAUL = 0, BEAR_ANIM_SWIPE = 1, BEAR_ANIM_POUNCE = 2, BEAR_ANIM_BACKSCRATCH = 3, BEAR_ANIM_EAT = 4;

    /** Applies a bear state change: codes 0-3 start an animation, 4 sets the held entity, 5 the
     *  digestion colour, 6 sleeping and 7 dancing. */
    public static void setGummyBearState(java.util.UUID player, int code, int extra) {
        switch (code) {
            case 0 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_MAUL, 0});
            case 1 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_SWIPE, 0});
            case 2 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_POUNCE, 0});
            case 3 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_BACKSCRATCH, 0});
            case 4 -> {
                // held entity: set it, or clear it when negative
                Integer prev = (extra >= 0) ? GUMMY_BEAR_HELD.put(player, extra) : GUMMY_BEAR_HELD.remove(player);
                // Release the previously held entity when it changed.
                if (prev != null && prev >= 0 && (extra < 0 || !prev.equals(extra))) {
                    // The client world can be absent, for example while no level is loaded. Then
                    // there is nothing to release.
                    net.minecraft.world.entity.Entity old = net.minecraft.client.Minecraft.m_91087_().f_91073_ == null ? null : net.minecraft.client.Minecraft.m_91087_().f_91073_.m_6815_(prev);
                    if (old != null) AlexsCaves.PROXY.releaseRenderingEntity(old.m_20148_());
                }
            }
            // digestion: stomach colour, or clear when negative
            case 5 -> { if (extra >= 0) GUMMY_BEAR_DIGESTING.put(player, extra); else GUMMY_BEAR_DIGESTING.remove(player); }
            // sleep flag
            case 6 -> { if (extra != 0) GUMMY_BEAR_SLEEPING.add(player); else GUMMY_BEAR_SLEEPING.remove(player); }
            // dance flag
            case 7 -> { if (extra != 0) GUMMY_BEAR_DANCING.add(player); else GUMMY_BEAR_DANCING.remove(player); }
            default -> {}
        }
    }

    public static boolean isGummyBearSleeping(java.util.UUID player) {
        return GUMMY_BEAR_SLEEPING.contains(player);
    }

    public static boolean isGummyBearBackscratching(java.util.UUID player) {
        int[] anim = GUMMY_BEAR_ANIMS.get(player);
        return anim != null && anim[0] == BEAR_ANIM_BACKSCRATCH;
    }

    public static boolean isGummyBearHolding(java.util.UUID player) {
        return GUMMY_BEAR_HELD.containsKey(player);
    }

    /** Whether any bear currently holds the entity with the given id. */
    public static boolean isHeldByGummyBear(int entityId) {
        return GUMMY_BEAR_HELD.containsValue(entityId);
    }
    
    public static boolean isGummyBearDigesting(java.util.UUID player) {
        return GUMMY_BEAR_DIGESTING.containsKey(player);
    }

    private static void resolveGummyBearFields() {
        if (gummyBearFieldsResolved) return;
        gummyBearFieldsResolved = true;
        try {
            Class<?> c = GummyBearEntity.class;
            gummyBearSitProgressField = c.getDeclaredField("sitProgress");
            gummyBearPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            gummyBearStandProgressField = c.getDeclaredField("standProgress");
            gummyBearPrevStandProgressField = c.getDeclaredField("prevStandProgress");
            for (Field f : new Field[]{
                    gummyBearSitProgressField, gummyBearPrevSitProgressField,
                    gummyBearStandProgressField, gummyBearPrevStandProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Clearing the sit handle disables all four pose writes, since only it is checked
            // before the try block.
            gummyBearSitProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Gummy Bear pose fields; the sit/stand poses are disabled.", t);
        }
    }

    /** Advances the running one-shot bear animation and applies it to the dummy; holding an
     *  entity starts the eat animation, and the animation is removed once it has played out. */
    public static void advanceGummyBearAnim(java.util.UUID player, GummyBearEntity dummy) {
        int[] anim = GUMMY_BEAR_ANIMS.get(player);
        // While an entity is held and no other animation runs, the eat animation starts. Once it
        // finishes, the next call starts it again, so it loops for as long as the hold lasts.
        if (anim == null && GUMMY_BEAR_HELD.containsKey(player)) {
            anim = new int[]{BEAR_ANIM_EAT, 0};
            GUMMY_BEAR_ANIMS.put(player, anim);
        }
        if (anim == null) {
            // No animation running: clear any leftover one on the dummy.
            if (dummy != null && dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        Animation citadel = gummyBearAnimationFor(anim[0]);
        // drive the dummy's Citadel animation directly
        if (dummy != null) {
            dummy.setAnimation(citadel);
            dummy.setAnimationTick(anim[1]);
        }
        // The tick advances after it is applied, so ticks 0 through the duration are each shown
        // once before removal.
        anim[1]++;
        // The dummy's animation is cleared only when it is still the one this entry set.
        if (anim[1] > citadel.getDuration()) {
            GUMMY_BEAR_ANIMS.remove(player);
            if (dummy != null && dummy.getAnimation() == citadel)
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static Animation gummyBearAnimationFor(int animationId) {
        return switch (animationId) {
            case BEAR_ANIM_MAUL -> GummyBearEntity.ANIMATION_MAUL;
            case BEAR_ANIM_SWIPE -> GummyBearEntity.ANIMATION_SWIPE;
            // The pounce code plays the bear's ANIMATION_FISH.
            case BEAR_ANIM_POUNCE -> GummyBearEntity.ANIMATION_FISH;
            case BEAR_ANIM_BACKSCRATCH -> GummyBearEntity.ANIMATION_BACKSCRATCH;
            default -> GummyBearEntity.ANIMATION_EAT;
        };
    }

    /** Drives the bear dummy's colour, held fish, stomach tint, sleep, dance, sit and stand poses. */
    public static void updateGummyBearState(GummyBearEntity dummy, net.minecraft.world.entity.player.Player player, java.util.UUID id) {
        dummy.setGummyColor(gummyColorFor(id));
        int[] anim = GUMMY_BEAR_ANIMS.get(id);
        boolean sleeping = GUMMY_BEAR_SLEEPING.contains(id), dancing = GUMMY_BEAR_DANCING.contains(id);

        // Sleeping overrides both sitting and standing.
        boolean sitting = !sleeping && (player.m_6047_() || (anim != null && anim[0] == BEAR_ANIM_EAT));
        boolean standing = !sleeping && anim != null && (anim[0] == BEAR_ANIM_MAUL || anim[0] == BEAR_ANIM_BACKSCRATCH);
        // Only a Sweetish Fish, or a player morphed into one, is shown as held by the dummy.
        Integer heldId = GUMMY_BEAR_HELD.get(id);
        // -1 stands for nothing held. An entity of any other type is not shown as held by the
        // dummy.
        Integer pushHeld = -1;
        if (heldId != null) {
            net.minecraft.world.entity.Entity held = player.m_9236_().m_6815_(heldId);
            if (held instanceof SweetishFishEntity
                    || (held instanceof Player p
                    && getType(p.m_20148_()) == MorphType.SWEETISH_FISH)) {
                pushHeld = heldId;
            }
        }
        // only write when the held mob actually changed
        if (dummy.getHeldMobId() != pushHeld) {
            dummy.setHeldMobId(pushHeld);
        }
        // Release the previously held entity when it is no longer held.
        Integer prevHeld = GUMMY_BEAR_PREV_HELD.put(id, heldId == null ? -1 : heldId);
        if (prevHeld != null && prevHeld >= 0 && (heldId == null || !heldId.equals(prevHeld))
                && player.m_9236_().m_6815_(prevHeld) != null) {
            AlexsCaves.PROXY.releaseRenderingEntity(player.m_9236_().m_6815_(prevHeld).m_20148_());
        }

        // digestion tint: stomach colour while digesting, alpha fades in and out
        Integer stomach = GUMMY_BEAR_DIGESTING.get(id);
        if (stomach != null) {
            // The colour is packed as 0xRRGGBB. 0xFF8000 gives red 1.0, green about 0.502 and blue
            // 0.
            dummy.setStomachRed(((stomach >> 16) & 0xFF) / 255.0F);
            dummy.setStomachGreen(((stomach >> 8) & 0xFF) / 255.0F);
            dummy.setStomachBlue((stomach & 0xFF) / 255.0F);
        }
        dummy.prevStomachAlpha = dummy.stomachAlpha;
        // A step of 0.05 means a full fade in or out takes 20 updates.
        dummy.stomachAlpha = Mth.m_14121_(dummy.stomachAlpha, stomach != null ? 1.0F : 0.0F, 0.05F);

        // sleep progress 0..10
        dummy.prevSleepProgress = dummy.sleepProgress;
        // Sleep and the sit and stand progress move 1 per update toward 0 or 10, so each pose
        // takes 10 updates to blend fully. Dance moves toward 5.
        if (sleeping && dummy.sleepProgress < 10.0F) dummy.sleepProgress += 1.0F;
        else if (!sleeping && dummy.sleepProgress > 0.0F) dummy.sleepProgress -= 1.0F;

        // dance progress 0..5
        dummy.prevDanceProgress = dummy.danceProgress;
        if (dancing && dummy.danceProgress < 5.0F) dummy.danceProgress += 1.0F;
        else if (!dancing && dummy.danceProgress > 0.0F) dummy.danceProgress -= 1.0F;

        resolveGummyBearFields();
        if (gummyBearSitProgressField != null) {
            try {
                // sit and stand progress 0..10
                float sit = gummyBearSitProgressField.getFloat(dummy);
                gummyBearPrevSitProgressField.setFloat(dummy, sit);
                if (sitting && sit < 10.0F) sit += 1.0F;
                else if (!sitting && sit > 0.0F) sit -= 1.0F;
                gummyBearSitProgressField.setFloat(dummy, sit);

                float stand = gummyBearStandProgressField.getFloat(dummy);
                gummyBearPrevStandProgressField.setFloat(dummy, stand);
                if (standing && stand < 10.0F) stand += 1.0F;
                else if (!standing && stand > 0.0F) stand -= 1.0F;
                gummyBearStandProgressField.setFloat(dummy, stand);
            } catch (Throwable ignored) {}
        }

        // sleep particles in front of the head, three per 50-tick cycle
        if (sleeping) {
            // Particles spawn at ticks 2, 10 and 18 of every 50-tick cycle of player.f_19797_.
            int sleepTicks = player.f_19797_ % 50;
            if (sleepTicks == 2 || sleepTicks == 10 || sleepTicks == 18) {
                net.minecraft.world.phys.Vec3 head = dummy.m_146892_()
                        .m_82549_(new net.minecraft.world.phys.Vec3(0.2F, -0.4F, 1.2F)
                                .m_82524_(-dummy.f_20883_ * 0.017453292F));
                player.m_9236_().m_7106_(ACParticleRegistry.SLEEP.get(),
                        head.f_82479_, head.f_82480_, head.f_82481_, 0.0D, 0.1D, 0.0D);
            }
        }
    }

    // ----- Gumbeeper -----

    /** Per-player Gumbeeper state. */
    public static final class GumbeeperState {
        public float attackCharge;
        /**
         * Each new state starts with 6 gumballs.
         */
        public int gumballs = 6;
        public boolean exploding, shooting, charged;
    }

    private static boolean gumbeeperFieldsResolved;
    private static java.lang.reflect.Field gumbeeperExplodeProgressField, gumbeeperPrevExplodeProgressField;
    private static java.lang.reflect.Field gumbeeperDialRotField, gumbeeperPrevDialRotField;
    private static java.lang.reflect.Field gumbeeperShootProgressField, gumbeeperPrevShootProgressField;

    // ----- Gum Worm -----

    private static boolean gumWormFieldsResolved;
    private static java.lang.reflect.Field gumWormDigPitchField;
    private static java.lang.reflect.Field gumWormPrevDigPitchField;
    private static java.lang.reflect.Field gumWormZRotField;
    private static java.lang.reflect.Field gumWormPrevZRotField;
    private static java.lang.reflect.Field gumWormMouthOpenField;
    private static java.lang.reflect.Field gumWormPrevMouthOpenField;

    // ------------------------------------------------------------------ //
    //  Gumbeeper
    // ------------------------------------------------------------------ //

    public static void setGumbeeperState(UUID playerUuid, float attackCharge, int gumballs,
                                         boolean exploding, boolean shooting, boolean charged) {
        // The same state object is reused, so later updates overwrite it in place rather than
        // replacing it.
        GumbeeperState state = GUMBEEPER_STATES.computeIfAbsent(playerUuid, k -> new GumbeeperState());
        state.attackCharge = attackCharge;
        state.gumballs = gumballs;
        state.exploding = exploding;
        state.shooting = shooting;
        state.charged = charged;
    }

    /** Null when no update has been received for this player. */
    public static GumbeeperState getGumbeeperState(UUID playerUuid) {
        return GUMBEEPER_STATES.get(playerUuid);
    }

    private static void resolveGumbeeperFields() {
        if (gumbeeperFieldsResolved) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is tried once and never again on
        // later ticks.
        gumbeeperFieldsResolved = true;
        try {
            Class<?> c = GumbeeperEntity.class;
            gumbeeperExplodeProgressField = c.getDeclaredField("explodeProgress");
            gumbeeperPrevExplodeProgressField = c.getDeclaredField("prevExplodeProgress");
            gumbeeperDialRotField = c.getDeclaredField("dialRot");
            gumbeeperPrevDialRotField = c.getDeclaredField("prevDialRot");
            gumbeeperShootProgressField = c.getDeclaredField("shootProgress");
            gumbeeperPrevShootProgressField = c.getDeclaredField("prevShootProgress");
            // setAccessible lets the reads and writes below bypass the fields' access modifiers.
            for (Field f : new Field[]{gumbeeperExplodeProgressField, gumbeeperPrevExplodeProgressField,
                    gumbeeperDialRotField, gumbeeperPrevDialRotField, gumbeeperShootProgressField,
                    gumbeeperPrevShootProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only this field is cleared on failure; the update checks it alone as the signal to
            // skip every reflective step.
            gumbeeperExplodeProgressField = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Gumbeeper animation fields; the swell/dial/recoil poses are disabled.", t);
        }
    }

    /**
     * Sets the synced flags on the Gumbeeper dummy and steps its swell, attack dial and recoil
     * animation progress fields.
     */
    public static void updateGumbeeperState(GumbeeperEntity dummy, UUID playerUuid) {
        GumbeeperState state = GUMBEEPER_STATES.get(playerUuid);
        // With no state received, the dummy falls back to not exploding, not shooting, no charge
        // and not charged.
        boolean exploding = state != null && state.exploding;
        boolean shooting = state != null && state.shooting;
        float attackCharge = state != null ? state.attackCharge : 0.0F;
        dummy.setExploding(exploding);
        dummy.setShooting(shooting);
        dummy.setAttackCharge(attackCharge);
        dummy.setCharged(state != null && state.charged);
        // Gumballs are only written when state exists; otherwise the dummy keeps its own count.
        if (state != null) {
            dummy.setGumballsLeft(state.gumballs);
        }
        resolveGumbeeperFields();
        if (gumbeeperExplodeProgressField == null) {
            return;
        }
        try {
            float explodeProgress = gumbeeperExplodeProgressField.getFloat(dummy);
            // The old value is copied into the prev field before stepping, so the prev and current
            // pair always spans one tick of change.
            gumbeeperPrevExplodeProgressField.setFloat(dummy, explodeProgress);
            // Swell runs 0 to 20 at 1 per tick, so a full swell takes 20 ticks and fades at the
            // same rate.
            if (exploding && explodeProgress < 20.0F) {
                explodeProgress = explodeProgress + 1.0F;
            } else if (!exploding && explodeProgress > 0.0F) {
                explodeProgress = explodeProgress - 1.0F;
            }
            gumbeeperExplodeProgressField.setFloat(dummy, explodeProgress);

            float dial = gumbeeperDialRotField.getFloat(dummy);
            gumbeeperPrevDialRotField.setFloat(dummy, dial);
            if (attackCharge == 0.0F) {
                // Spring back to 0 along the wrap-around shortest path.
                dial = Mth.m_14177_(dial) == 0.0F ? 0.0F : Mth.m_14148_(dial, 0.0F, 30.0F);
            } else {
                // The target is 450 times the charge; a charge of 0.5 aims the dial at 225.
                dial = Mth.m_14121_(dial, 450.0F * attackCharge, 10.0F);
            }
            gumbeeperDialRotField.setFloat(dummy, dial);

            float shootProgress = gumbeeperShootProgressField.getFloat(dummy);
            gumbeeperPrevShootProgressField.setFloat(dummy, shootProgress);
            if (shooting && shootProgress < 5.0F) {
                // Rises 2.5 per tick and is clamped at 5, so from 4.0 one tick gives 5 rather than
                // 6.5; it falls 1 per tick.
                shootProgress = Math.min(5.0F, shootProgress + 2.5F);
            } else if (!shooting && shootProgress > 0.0F) {
                shootProgress = Math.max(0.0F, shootProgress - 1.0F);
            }
            gumbeeperShootProgressField.setFloat(dummy, shootProgress);

            // Particles start at 18, i.e. the last steps of the swell, and keep spawning every
            // tick while it holds at 20.
            if (exploding && explodeProgress >= 18.0F) {
                ClientLevel lvl = Minecraft.m_91087_().f_91073_;
                if (lvl != null) {
                    Random random = new Random();
                    // The bound is re-rolled on each check, yet the first three passes always run
                    // and a fifth never does, so each tick spawns 3 or 4 particles.
                    for (int i = 0; i < 3 + random.nextInt(2); i++) {
                        lvl.m_7106_(ParticleTypes.f_123813_, dummy.m_20208_(0.3F), dummy.m_20187_(),
                                dummy.m_20262_(0.3F), 0.0F, 0.0F, 0.0F);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Gum Worm
    // ------------------------------------------------------------------ //
    private static EntityDataAccessor<Boolean> gumWormDiggingAccessor;

    private static void resolveGumWormFields() {
        if (gumWormFieldsResolved) {
            return;
        }
        gumWormFieldsResolved = true;
        try {
            gumWormDigPitchField = GumWormEntity.class.getDeclaredField("digPitch");
            gumWormDigPitchField.setAccessible(true);
            gumWormPrevDigPitchField = GumWormEntity.class.getDeclaredField("prevDigPitch");
            gumWormPrevDigPitchField.setAccessible(true);
            gumWormZRotField = GumWormEntity.class.getDeclaredField("zRot");
            gumWormZRotField.setAccessible(true);
            gumWormPrevZRotField = GumWormEntity.class.getDeclaredField("prevZRot");
            gumWormPrevZRotField.setAccessible(true);
            gumWormMouthOpenField = GumWormEntity.class.getDeclaredField("mouthOpenProgress");
            gumWormMouthOpenField.setAccessible(true);
            gumWormPrevMouthOpenField = GumWormEntity.class.getDeclaredField("prevMouthOpenProgress");
            gumWormPrevMouthOpenField.setAccessible(true);
            Field diggingField = GumWormEntity.class.getDeclaredField("DIGGING");
            diggingField.setAccessible(true);
            // DIGGING is static, so it is read with a null instance.
            gumWormDiggingAccessor = (EntityDataAccessor<Boolean>) diggingField.get(null);
        } catch (Throwable t) {
            // As with the Gumbeeper, clearing this one field disables all pose stepping; a failure
            // on DIGGING after the fields resolved also lands here.
            gumWormDigPitchField = null;
            AlexsCavesMorph.LOGGER.error(
                    "Could not access Gum Worm pose fields; the worm will render without dig pitch/roll.", t);
        }
    }

    /**
     * Per-tick pose update for the Gum Worm dummy: synced flags, mouth opening, dig pitch and roll.
     */
    public static void updateGumWormState(GumWormEntity dummy, Player sourcePlayer, UUID playerUuid) {
        resolveGumWormFields();
        isGumWormDigging(playerUuid);
        boolean biting = isGumWormBiting(playerUuid);
        boolean leaping = isGumWormLeaping(playerUuid);
        try {
            // Always mark the dummy as digging.
            if (gumWormDiggingAccessor != null) {
                dummy.m_20088_().m_135381_(gumWormDiggingAccessor, true);
            }
            // These flags are applied before the field guard, so biting and leaping still show
            // when pose fields are unavailable.
            dummy.setBiting(biting);
            dummy.setLeaping(leaping);

            if (gumWormDigPitchField == null) {
                return;
            }
            // Open the mouth up to 10 while biting or leaping, close it by 1 per tick otherwise.
            float mouth = gumWormMouthOpenField.getFloat(dummy);
            gumWormPrevMouthOpenField.setFloat(dummy, mouth);
            // 10 * 1F is just 10, so the mouth runs 0 to 10 in one-step ticks.
            if ((biting || leaping) && mouth < 10 * 1F) {
                mouth++;
            } else if (!biting && !leaping && mouth > 0.0F) {
                mouth--;
            }
            gumWormMouthOpenField.setFloat(dummy, mouth);

            Vec3 motion = dummy.m_20184_();

            // Dig angle eases toward the movement pitch, 5 degrees per tick.
            float digPitch = gumWormDigPitchField.getFloat(dummy);
            gumWormPrevDigPitchField.setFloat(dummy, digPitch);
            float targetPitch = 0F;
            // Below this tiny motion the target stays 0 and a still worm levels out.
            if (motion.m_82556_() > 1.0E-4D) {
                // 57.2957763671875 is 180/π as a float, turning the angle into degrees; the sign
                // is flipped so the dummy's pitch matches the motion.
                targetPitch = (float) -(Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * 57.2957763671875);
            }
            digPitch = Mth.m_14148_(digPitch, targetPitch, 5F);
            gumWormDigPitchField.setFloat(dummy, digPitch);

            // Roll while moving faster than 0.1, otherwise ease back to 0.
            float zRot = gumWormZRotField.getFloat(dummy);
            gumWormPrevZRotField.setFloat(dummy, zRot);
            if (motion.m_82553_() > 0.1) {
                // Roll is not wrapped here and keeps growing by 10 per tick while moving, e.g. 400
                // after 40 ticks.
                zRot = zRot + 10F;
            } else {
                zRot = Mth.m_14148_(zRot, 0F, 2F);
            }
            gumWormZRotField.setFloat(dummy, zRot);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Notor
    // ------------------------------------------------------------------ //

    public static void setNotorState(UUID playerUuid, int scanningId, int hologramId, boolean showingHologram,
                                     @Nullable BlockPos hologramPos) {
        NotorState state = NOTOR_STATES.computeIfAbsent(playerUuid, k -> new NotorState());
        state.scanningId = scanningId;
        state.hologramId = hologramId;
        state.showingHologram = showingHologram;
        state.hologramPos = hologramPos;
    }

    /** Null when no update has been received for this player. */
    @Nullable
    public static NotorState getNotorState(UUID playerUuid) {
        return NOTOR_STATES.get(playerUuid);
    }

    // ------------------------------------------------------------------ //
    //  Hologram glow
    // ------------------------------------------------------------------ //

    /** Highlighted hologram entity id -> game-time tick the glow expires at. */
    private static final Map<Integer, Long> HOLOGRAM_HIGHLIGHTS = new ConcurrentHashMap<>();
    /** Hard cap in blocks so far-away highlights never draw. */
    private static final double HOLOGRAM_HIGHLIGHT_RANGE = 255.0D;


    public static void setHologramHighlight(int entityId, int durationTicks) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            // Expiry is current game time plus the duration, e.g. 1000 + 40 = 1040; with no level
            // loaded the request is dropped.
            HOLOGRAM_HIGHLIGHTS.put(entityId, level.m_46467_() + durationTicks);
        }
    }

    /**
     * True while this hologram is inside its glow window and within range of the local player.
     * Expired entries are removed.
     */
    public static boolean isHologramHighlighted(Entity entity) {
        Long until = HOLOGRAM_HIGHLIGHTS.get(entity.m_19879_());
        if (until == null) {
            return false;
        }
        // The check is strictly greater, so the glow still shows on the expiry tick itself.
        if (entity.m_9236_().m_46467_() > until) {
            // Entries are only removed here, when an expired one is asked about.
            HOLOGRAM_HIGHLIGHTS.remove(entity.m_19879_());
            return false;
        }
        Player local = Minecraft.m_91087_().f_91074_;
        // The range is squared (255 × 255 = 65025) for this comparison, and with no local player
        // nothing glows.
        return local != null && local.m_20280_(entity) <= HOLOGRAM_HIGHLIGHT_RANGE * HOLOGRAM_HIGHLIGHT_RANGE;
    }

    // ------------------------------------------------------------------ //
    //  Notor - scanner beam target + reflective animation driving
    // ------------------------------------------------------------------ //

    /**
     * Resolves where the notor's beam should terminate for this player. A scanning mob wins,
     * bobbing along its height; otherwise the hologram block; otherwise a point 3 blocks below
     * the player.
     */
    public static Vec3 notorBeamEnd(Player sourcePlayer, NotorState state, float partialTicks) {
        // -1 means no target, so the level lookup is skipped; an id whose entity is not loaded
        // also falls through to the next choice.
        Entity scanned = state.scanningId == -1 ? null : sourcePlayer.m_9236_().m_6815_(state.scanningId);
        if (scanned != null) {
            // The factor runs 0 to 1 and repeats every π / 0.1, about 31.4 ticks, sweeping the
            // beam end between the mob's base and its full height.
            float wave = (float) Math.abs(Math.sin((sourcePlayer.f_19797_ + partialTicks) * 0.1F));
            return scanned.m_20318_(partialTicks).m_82520_(0.0D, scanned.m_20206_() * wave, 0.0D);
        }
        if (state.hologramPos != null) {
            return Vec3.m_82512_(state.hologramPos);
        }
        // With neither a mob nor a block, the beam ends 3 blocks straight below the player.
        return sourcePlayer.m_20318_(partialTicks).m_82520_(0.0D, -3.0D, 0.0D);
    }

    private static boolean notorFieldsResolved;
    private static Field notorGroundProgressField;
    private static Field notorPrevGroundProgressField;
    private static Field notorBeamProgressField;
    private static Field notorPrevBeamProgressField;
    private static Field notorHologramProgressField;
    private static Field notorPrevHologramProgressField;
    private static Field notorPropellerRotField;
    private static Field notorPrevPropellerRotField;
    private static EntityDataAccessor<Integer> notorHologramEntityIdAccessor;

    private static void resolveNotorFields() {
        if (notorFieldsResolved) {
            return;
        }
        notorFieldsResolved = true;
        try {
            Class<?> c = NotorEntity.class;
            notorGroundProgressField = c.getDeclaredField("groundProgress");
            notorPrevGroundProgressField = c.getDeclaredField("prevGroundProgress");
            notorBeamProgressField = c.getDeclaredField("beamProgress");
            notorPrevBeamProgressField = c.getDeclaredField("prevBeamProgress");
            notorHologramProgressField = c.getDeclaredField("hologramProgress");
            notorPrevHologramProgressField = c.getDeclaredField("prevHologramProgress");
            notorPropellerRotField = c.getDeclaredField("propellerRot");
            notorPrevPropellerRotField = c.getDeclaredField("prevPropellerRot");
            for (Field f : new Field[]{notorGroundProgressField, notorPrevGroundProgressField,
                    notorBeamProgressField, notorPrevBeamProgressField, notorHologramProgressField,
                    notorPrevHologramProgressField, notorPropellerRotField, notorPrevPropellerRotField}) {
                f.setAccessible(true);
            }
            Field holoField = c.getDeclaredField("HOLOGRAM_ENTITY_ID");
            holoField.setAccessible(true);
            notorHologramEntityIdAccessor = (EntityDataAccessor<Integer>) holoField.get(null);
        } catch (Throwable t) {
            notorGroundProgressField = null;
            // The accessor is cleared with the sentinel, so a failure also turns off the hologram
            // id mirroring.
            notorHologramEntityIdAccessor = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Notor animation fields; the beam/hologram poses are disabled.", t);
        }
    }

    /**
     * Update for the Notor dummy: synced scanning and hologram state, plus its ground, beam,
     * hologram and propeller progress.
     */
    public static void updateNotorState(NotorEntity dummy, Player sourcePlayer, UUID playerUuid) {
        NotorState state = NOTOR_STATES.get(playerUuid);
        int scanningId = state == null ? -1 : state.scanningId;
        int hologramId = state == null ? -1 : state.hologramId;
        boolean showHologram = state != null && state.showingHologram;
        // Keep the dummy bound to the state's scanning id.
        dummy.setScanningId(scanningId);
        dummy.setShowingHologram(showHologram);
        dummy.setHologramPos(state == null ? null : state.hologramPos);
        resolveNotorFields();

        // Mirror the hologram id into the synced hologram id field.
        if (notorHologramEntityIdAccessor != null) {
            int synced = dummy.m_20088_().m_135370_(notorHologramEntityIdAccessor);
            // Compared first so the synced value is only written when it actually changes.
            if (synced != hologramId) {
                dummy.m_20088_().m_135381_(notorHologramEntityIdAccessor, hologramId);
            }
        }

        if (notorGroundProgressField == null) {
            return;
        }
        try {
            boolean onGround = sourcePlayer.m_20096_();
            Entity activeHologram = dummy.getHologramEntity();
            boolean hasHologram = activeHologram != null && showHologram;
            Entity scanningEntity = dummy.getScanningMob();
            boolean hasScreen = scanningEntity != null || hasHologram;

            float groundProgress = notorGroundProgressField.getFloat(dummy);
            notorPrevGroundProgressField.setFloat(dummy, groundProgress);
            // Ground progress tracks the source player, not the dummy, in 0 to 5 steps of 1.
            if (onGround && groundProgress < 5F) {
                groundProgress++;
            }
            if (!onGround && groundProgress > 0F) {
                groundProgress--;
            }
            notorGroundProgressField.setFloat(dummy, groundProgress);

            float beamProgress = notorBeamProgressField.getFloat(dummy);
            float holoProgress = notorHologramProgressField.getFloat(dummy);
            notorPrevBeamProgressField.setFloat(dummy, beamProgress);
            notorPrevHologramProgressField.setFloat(dummy, holoProgress);
            // The beam must reach 5 before the hologram can grow, and on losing the screen the
            // hologram shrinks before the beam does.
            if (hasScreen && beamProgress < 5F) {
                beamProgress++;
            }
            if (!hasScreen && beamProgress > 0F) {
                // Losing the screen also means no hologram, so the drop below applies in the same
                // tick: hologram 5 goes 3, 1, 0, then the beam falls 5 to 0 over five more ticks.
                if (holoProgress > 0F) {
                    holoProgress--;
                } else {
                    beamProgress--;
                }
            }
            if (hasHologram && beamProgress >= 5F && holoProgress < 5F) {
                holoProgress++;
            }
            if (!hasHologram && holoProgress > 0F) {
                holoProgress--;
            }
            notorBeamProgressField.setFloat(dummy, beamProgress);
            notorHologramProgressField.setFloat(dummy, holoProgress);
            // This runs on every tick the screen is up and the dummy is alive.
            if (hasScreen && dummy.m_6084_()) {
                AlexsCaves.PROXY.playWorldSound(dummy, (byte) 2);
            }

            double horizontalStep = new Vec3(sourcePlayer.m_20185_() - sourcePlayer.f_19790_, 0.0D,
                    sourcePlayer.m_20189_() - sourcePlayer.f_19792_).m_165924_();
            float propellerRot = notorPropellerRotField.getFloat(dummy);
            notorPrevPropellerRotField.setFloat(dummy, propellerRot);
            if (!onGround) {
                // Airborne spin is at least 3 × 20 = 60 per tick; a horizontal step of 0.5 gives 5
                // × 20 = 100.
                propellerRot = (float) (propellerRot + Math.max(horizontalStep * 10.0D, 3.0D) * 20.0D);
            } else if (Mth.m_14177_(propellerRot) != 0F) {
                // On the ground it eases back toward 0 by 15 per tick, skipping the step when
                // already at zero.
                propellerRot = Mth.m_14148_(propellerRot, 0F, 15F);
            }
            notorPropellerRotField.setFloat(dummy, propellerRot);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Magnetron
    // ------------------------------------------------------------------ //

    public static final class MagnetronState {
        public boolean formed;
        /** 0 = none. */
        public int attackPose;
        /** Per-segment block states. */
        public CompoundTag blockStates = new CompoundTag();
        /** Per-block positions. */
        public CompoundTag blockPoses = new CompoundTag();
    }

    public static void setMagnetronState(UUID playerUuid, boolean formed, int attackPose,
                                         CompoundTag blockStates, CompoundTag blockPoses) {
        MagnetronState state = MAGNETRON_STATES.computeIfAbsent(playerUuid, k -> new MagnetronState());
        boolean wasFormed = state.formed;
        state.formed = formed;
        state.attackPose = attackPose;
        // The given tags are stored as is; no copy is made here.
        state.blockStates = blockStates;
        state.blockPoses = blockPoses;
        // Dimensions are refreshed only when the formed flag flips; if the level or that player is
        // not loaded, this refresh is skipped and not retried.
        if (wasFormed != formed) {
            // Refresh the player's dimensions when the form changes.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level != null) {
                Player target = level.m_46003_(playerUuid);
                if (target != null) {
                    target.m_6210_();
                }
            }
        }
    }

    public static boolean isMagnetronFormed(UUID playerUuid) {
        MagnetronState state = MAGNETRON_STATES.get(playerUuid);
        return state != null && state.formed;
    }

    public static boolean isMagnetronAttacking(UUID playerUuid) {
        MagnetronState state = MAGNETRON_STATES.get(playerUuid);
        // An attack pose only counts while formed; 0 means no attack.
        return state != null && state.formed && state.attackPose != 0;
    }

    /** Vertical lift of the formed dummy, up to 3 blocks at full form progress. */
    public static float magnetronLift(MagnetronEntity dummy, float partialTick) {
        // A form progress of 0.5 lifts the dummy 1.5 blocks; an unformed dummy is never lifted.
        return dummy.isFormed() ? dummy.getFormProgress(partialTick) * 3.0F : 0.0F;
    }

    private static boolean magnetronFieldsResolved;
    private static Field magnetronFormProgressField;
    private static Field magnetronPrevFormProgressField;
    private static Field magnetronAttackPoseProgressField;
    private static Field magnetronPrevAttackPoseProgressField;
    private static Field magnetronPrevAttackPoseField;
    private static Field magnetronWheelRotField;
    private static Field magnetronPrevWheelRotField;
    private static Field magnetronWheelYawField;
    private static Field magnetronPrevWheelYawField;
    private static Field magnetronRollLeanField;
    private static Field magnetronPrevRollLeanField;
    private static EntityDataAccessor<CompoundTag> magnetronBlockStatesAccessor;
    private static EntityDataAccessor<CompoundTag> magnetronBlockPosesAccessor;

    private static void resolveMagnetronFields() {
        if (magnetronFieldsResolved) {
            return;
        }
        magnetronFieldsResolved = true;
        try {
            Class<?> c = MagnetronEntity.class;
            magnetronFormProgressField = c.getDeclaredField("formProgress");
            magnetronPrevFormProgressField = c.getDeclaredField("prevFormProgress");
            magnetronAttackPoseProgressField = c.getDeclaredField("attackPoseProgress");
            magnetronPrevAttackPoseProgressField = c.getDeclaredField("prevAttackPoseProgress");
            magnetronPrevAttackPoseField = c.getDeclaredField("prevAttackPose");
            magnetronWheelRotField = c.getDeclaredField("wheelRot");
            magnetronPrevWheelRotField = c.getDeclaredField("prevWheelRot");
            magnetronWheelYawField = c.getDeclaredField("wheelYaw");
            magnetronPrevWheelYawField = c.getDeclaredField("prevWheelYaw");
            magnetronRollLeanField = c.getDeclaredField("rollLeanProgress");
            magnetronPrevRollLeanField = c.getDeclaredField("prevRollLeanProgress");
            for (Field f : new Field[]{magnetronFormProgressField, magnetronPrevFormProgressField,
                    magnetronAttackPoseProgressField, magnetronPrevAttackPoseProgressField,
                    magnetronPrevAttackPoseField, magnetronWheelRotField, magnetronPrevWheelRotField,
                    magnetronWheelYawField, magnetronPrevWheelYawField, magnetronRollLeanField,
                    magnetronPrevRollLeanField}) {
                f.setAccessible(true);
            }
            Field statesField = c.getDeclaredField("BLOCKSTATES");
            Field posesField = c.getDeclaredField("BLOCK_POSES");
            statesField.setAccessible(true);
            posesField.setAccessible(true);
            magnetronBlockStatesAccessor = (EntityDataAccessor<CompoundTag>) statesField.get(null);
            magnetronBlockPosesAccessor = (EntityDataAccessor<CompoundTag>) posesField.get(null);
        } catch (Throwable t) {
            // Like the other morphs, this field is the sentinel for skipping the reflective pose
            // work.
            magnetronFormProgressField = null;
            magnetronBlockStatesAccessor = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Magnetron animation fields; the construct poses are disabled.", t);
        }
    }


    // -------------------------------------------------------------------------
    // Magnetron
    // -------------------------------------------------------------------------

    public static void updateMagnetronState(MagnetronEntity dummy, Player other, UUID otherUuid) {
        MagnetronState state = MAGNETRON_STATES.get(otherUuid);
        // With no state, the dummy is treated as unformed and gets pose index 0.
        boolean formed = state != null && state.formed;
        resolveMagnetronFields();

        // Copy the form flag and the body's block data onto the dummy.
        if (dummy.isFormed() != formed) {
            dummy.setFormed(formed);
        }
        if (state != null && magnetronBlockStatesAccessor != null) {
            dummy.m_20088_().m_135381_(magnetronBlockStatesAccessor, state.blockStates);
            dummy.m_20088_().m_135381_(magnetronBlockPosesAccessor, state.blockPoses);
        }

        MagnetronEntity.AttackPose pose = MagnetronEntity.AttackPose.get(state == null ? 0 : state.attackPose);
        if (dummy.getAttackPose() != pose) {
            // The previous pose must be stored before setAttackPose overwrites the current one, or
            // the blend below would see no change.
            if (magnetronPrevAttackPoseField != null) {
                try {
                    // Remember the old pose so the dummy blends from it.
                    magnetronPrevAttackPoseField.set(dummy, dummy.getAttackPose());
                } catch (Throwable ignored) {
                }
            }
            dummy.setAttackPose(pose);
        }

        // Place the dummy on the morphed player, raised by the current lift.
        float lift = magnetronLift(dummy, 1F);
        dummy.m_6034_(other.m_20185_(), other.m_20186_() + lift, other.m_20189_());

        if (magnetronFormProgressField == null) {
            return;
        }
        try {
            // Step the form, attack-pose and wheel progress fields by hand.
            float form = magnetronFormProgressField.getFloat(dummy);
            magnetronPrevFormProgressField.setFloat(dummy, form);
            // Forming counts up 1 per update to 40, while unforming drops straight to 0.
            if (formed && form < 40F) {
                form += 1F;
            }
            if (!formed && form > 0F) {
                form = 0F;
            }
            magnetronFormProgressField.setFloat(dummy, form);

            MagnetronEntity.AttackPose prevPose = (MagnetronEntity.AttackPose) magnetronPrevAttackPoseField.get(dummy);
            float poseProgress = magnetronAttackPoseProgressField.getFloat(dummy);
            magnetronPrevAttackPoseProgressField.setFloat(dummy, poseProgress);
            // While the old and new poses differ, progress climbs 1 per update up to 10. Only
            // after that is the new pose committed as the previous one, and a slam's ground
            // effects fire at that moment.
            if (prevPose != pose) {
                if (poseProgress < 10F) {
                    poseProgress += 1F;
                } else {
                    if (pose == MagnetronEntity.AttackPose.SLAM) {
                        // The slam has finished: show its ground effects.
                        dummy.spawnGroundEffects();
                    }
                    magnetronPrevAttackPoseField.set(dummy, pose);
                }
            } else {
                poseProgress = 10F;
            }
            magnetronAttackPoseProgressField.setFloat(dummy, poseProgress);

            // Wheel spin / yaw / forward lean from the player's horizontal speed.
            double speed = new Vec3(other.m_20185_() - other.f_19790_, 0, other.m_20189_() - other.f_19792_).m_165924_();
            float wheelRot = magnetronWheelRotField.getFloat(dummy);
            float wheelYaw = magnetronWheelYawField.getFloat(dummy);
            float rollLean = magnetronRollLeanField.getFloat(dummy);
            magnetronPrevWheelRotField.setFloat(dummy, wheelRot);
            magnetronPrevWheelYawField.setFloat(dummy, wheelYaw);
            magnetronPrevRollLeanField.setFloat(dummy, rollLean);
            // The wheels only spin while unformed and moving more than 0.01 horizontally since the
            // last tick.
            boolean wheelSpinning = !formed && speed > 0.01D;
            if (wheelSpinning) {
                // At least 15 is added per update while spinning. For example, speed 0.2 gives
                // max(2, 1) × 15 = 30, and speed 0.05 gives max(0.5, 1) × 15 = 15.
                wheelRot += Math.max(speed * 10D, 1D) * 15D;
            } else if (Mth.m_14177_(wheelRot) != 0F) {
                wheelRot = Mth.m_14148_(wheelRot, 0F, 15F);
            }
            if (wheelSpinning || formed) {
                wheelYaw = Mth.m_14148_(wheelYaw, dummy.f_20883_, 15F);
            }
            // Lean rises to 5 while spinning and falls back to 0 one step per update.
            if (wheelSpinning && rollLean < 5F) {
                rollLean += 1F;
            }
            if (!wheelSpinning && rollLean > 0F) {
                rollLean -= 1F;
            }
            magnetronWheelRotField.setFloat(dummy, wheelRot);
            magnetronWheelYawField.setFloat(dummy, wheelYaw);
            magnetronRollLeanField.setFloat(dummy, rollLean);
        } catch (Throwable ignored) {
        }

        // Fresh random offsets for the lightning animation.
        for (int i = 0; i < dummy.lightningAnimOffsets.length; i++) {
            // Each component is a float in [0, 1) minus 0.5, scaled by 0.3, so every offset lies
            // in [-0.15, 0.15).
            dummy.lightningAnimOffsets[i] = new Vec3(other.m_217043_().m_188501_() - 0.5F, other.m_217043_().m_188501_() - 0.5F, other.m_217043_().m_188501_() - 0.5F).m_82490_(0.3F);
        }

        // Move the parts with the dummy, keeping their last positions as the
        // previous ones for interpolation.
        MagnetronPartEntity[] parts = dummy.allParts;
        // The old positions are captured before any part moves. Positioning a part overwrites its
        // coordinates, and those old values become both sets of previous coordinates below.
        Vec3[] olds = new Vec3[parts.length];
        for (int i = 0; i < parts.length; i++) {
            olds[i] = new Vec3(parts[i].m_20185_(), parts[i].m_20186_(), parts[i].m_20189_());
        }
        for (MagnetronPartEntity part : parts) {
            if (dummy.isFunctionallyMultipart()) {
                part.positionMultipart(dummy);
            } else {
                part.m_20359_(dummy);
            }
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i].f_19854_ = olds[i].f_82479_;
            parts[i].f_19855_ = olds[i].f_82480_;
            parts[i].f_19856_ = olds[i].f_82481_;
            parts[i].f_19790_ = olds[i].f_82479_;
            parts[i].f_19791_ = olds[i].f_82480_;
            parts[i].f_19792_ = olds[i].f_82481_;
        }
    }

    // -------------------------------------------------------------------------
    // Teletor
    // -------------------------------------------------------------------------

    private static boolean teletorFieldsResolved;
    private static Field teletorControlProgressField;
    private static Field teletorPrevControlProgressField;
    private static Field teletorTrailPointerField;
    private static EntityDataAccessor<Integer> teletorWeaponIdAccessor;

    public static void setTeletorState(UUID playerUuid, int weaponId) {
        // -1 means "no weapon" and is stored as an absent entry, never as -1.
        if (weaponId == -1) {
            TELETOR_WEAPONS.remove(playerUuid);
        } else {
            TELETOR_WEAPONS.put(playerUuid, weaponId);
        }
    }

    /** The morphed player's weapon entity in this client's level, if any. */
    @Nullable
    public static Entity getTeletorWeapon(Player player) {
        Integer id = TELETOR_WEAPONS.get(player.m_20148_());
        // Returns null when no id is stored or the id is not in this client's level.
        return id == null ? null : player.m_9236_().m_6815_(id);
    }

    private static void resolveTeletorFields() {
        if (teletorFieldsResolved) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is not retried and the warning is
        // logged once.
        teletorFieldsResolved = true;
        try {
            Class<?> clazz = TeletorEntity.class;
            teletorControlProgressField = clazz.getDeclaredField("controlProgress");
            teletorPrevControlProgressField = clazz.getDeclaredField("prevControlProgress");
            teletorControlProgressField.setAccessible(true);
            teletorPrevControlProgressField.setAccessible(true);

            teletorTrailPointerField = clazz.getDeclaredField("trailPointer");
            teletorTrailPointerField.setAccessible(true);

            Field weaponIdField = clazz.getDeclaredField("WEAPON_ID");
            weaponIdField.setAccessible(true);
            EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>) weaponIdField.get(null);
            teletorWeaponIdAccessor = accessor;
        } catch (Throwable t) {
            // The prev-progress field is not cleared here. The later null check on the control
            // field is what keeps the step from running.
            teletorControlProgressField = null;
            teletorTrailPointerField = null;
            teletorWeaponIdAccessor = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Teletor animation fields; the control pose/bolts are disabled.", t);
        }
    }

    public static void updateTeletorState(TeletorEntity dummy, Player other, UUID otherUuid) {
        resolveTeletorFields();

        Integer weaponId = TELETOR_WEAPONS.get(otherUuid);

        // Mirror the weapon id into the dummy's synched data.
        if (teletorWeaponIdAccessor != null) {
            // An absent entry is written to the dummy as -1, and the value is only written when it
            // differs.
            int target = weaponId == null ? -1 : weaponId;
            if (dummy.m_20088_().m_135370_(teletorWeaponIdAccessor) != target) {
                dummy.m_20088_().m_135381_(teletorWeaponIdAccessor, target);
            }
        }

        if (weaponId == null) {
            if (teletorTrailPointerField != null) {
                try {
                    // Reset the bolt trail while no weapon is out.
                    teletorTrailPointerField.setInt(dummy, -1);
                } catch (Throwable ignored) {
                }
            }
        } else {
            // Only run the visual tick while a weapon exists.
            dummy.tickVisual();
        }

        if (teletorControlProgressField == null) {
            return;
        }
        try {
            float control = teletorControlProgressField.getFloat(dummy);
            teletorPrevControlProgressField.setFloat(dummy, control);

            // Raise the control pose while the weapon has a live target.
            Entity weapon = dummy.getWeapon();
            boolean controlling = false;
            if (weapon instanceof MagneticWeaponEntity blade) {
                Entity target = blade.getTarget();
                controlling = target != null && target.m_6084_();
            }
            // The control pose moves 1 per update between 0 and 5, so it is fully raised or
            // lowered in five updates.
            if (controlling && control < 5F) {
                control += 1F;
            }
            if (!controlling && control > 0F) {
                control -= 1F;
            }
            teletorControlProgressField.setFloat(dummy, control);
        } catch (Throwable ignored) {
        }
    }

    // -------------------------------------------------------------------------
    // Ferrouslime
    // -------------------------------------------------------------------------

    /**
     * Client-side Ferrouslime morph state: the head count, which the body
     * scales with, and an attack pulse for the spike animation.
     */
    public static final class FerrouslimeState {
        public int heads = 1;
        /** Ticks left on the current attack pulse; drives attackProgress. */
        public int attackTick;
        /** Merge progress used for the body size: 0 right after growing, 5 when settled. */
        public float mergeProgress = 5F;
        /** Head count the body size has settled on; lags behind {@link #heads} while growing. */
        public int settledHeads = 1;
    }

    private static final Map<UUID, FerrouslimeState> FERROUSLIME_STATES = new ConcurrentHashMap<>();

    private static boolean ferrouslimeFieldsResolved;
    private static Field ferrouslimeMergeProgressField;
    private static Field ferrouslimePrevMergeProgressField;
    private static Field ferrouslimeAttackProgressField;
    private static Field ferrouslimePrevAttackProgressField;

    public static void setFerrouslimeState(UUID playerUuid, int heads, boolean attacked) {
        // A new entry starts at one settled head, so a first report of 1 head changes nothing.
        FerrouslimeState state = FERROUSLIME_STATES.computeIfAbsent(playerUuid, u -> new FerrouslimeState());
        if (state.heads != heads) {
            boolean merged = heads > state.heads;
            state.heads = heads;
            // Growing restarts the merge from 0; shrinking settles at once.
            state.mergeProgress = merged ? 0F : 5F;
            // On growth settledHeads keeps the old count. That makes it differ from heads, which
            // keeps the per-tick merge in updateFerrouslimeState running until it catches up.
            state.settledHeads = merged ? state.settledHeads : heads;
            // Refresh the player's dimensions for the new size.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // The refresh only happens if a level is loaded and the player is in it. Otherwise the
            // new size is picked up later.
            if (level != null) {
                Player target = level.m_46003_(playerUuid);
                if (target != null) {
                    target.m_6210_();
                }
            }
        }
        if (attacked) {
            // Each attack restarts a 10-update pulse. attackProgress reaches 5 after five updates,
            // holds there, and then falls over five more once the pulse ends.
            state.attackTick = 10;
        }
    }

    /**
     * Scale for the player's Ferrouslime body, growing logarithmically with
     * the head count and merge progress and capped at 3.2.
     */
    public static float ferrouslimeSize(UUID playerUuid) {
        FerrouslimeState state = FERROUSLIME_STATES.get(playerUuid);
        if (state == null) {
            // With no state, the scale is 1, not the 1.2 that one head would give.
            return 1F;
        }
        // mergeProgress adds at most 1.0 to eff, so a merge raises eff by one step across its 5
        // ticks. A head count of 1 or less clamps eff to 1, and ln(1) is 0.
        float eff = Math.max(state.heads - 1 + state.mergeProgress * 0.2F, 1F);
        // Worked numbers: 3 heads settled (merge 5) gives eff 3 and (ln 3 + 1) × 1.2 ≈ 2.52. Just
        // grown to 3 (merge 0) gives eff 2 and ≈ 2.03. One head gives exactly 1.2. The 3.2 cap is
        // reached once eff passes about 5.3, so 6 settled heads already clamp.
        return Math.min((float) (Math.log(eff) + 1.0D) * 1.2F, 3.2F);
    }

    private static void resolveFerrouslimeFields() {
        if (ferrouslimeFieldsResolved) {
            return;
        }
        ferrouslimeFieldsResolved = true;
        try {
            Class<?> clazz = FerrouslimeEntity.class;
            ferrouslimeMergeProgressField = clazz.getDeclaredField("mergeProgress");
            ferrouslimePrevMergeProgressField = clazz.getDeclaredField("prevMergeProgress");
            ferrouslimeAttackProgressField = clazz.getDeclaredField("attackProgress");
            ferrouslimePrevAttackProgressField = clazz.getDeclaredField("prevAttackProgress");
            for (Field f : new Field[]{ferrouslimeMergeProgressField, ferrouslimePrevMergeProgressField, ferrouslimeAttackProgressField, ferrouslimePrevAttackProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the merge field is cleared. Every later use first checks it, so the other three
            // are never touched after a failure.
            ferrouslimeMergeProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Ferrouslime animation fields; the merge/spike poses are disabled.", t);
        }
    }

    public static void updateFerrouslimeState(FerrouslimeEntity dummy, Player other, UUID otherUuid) {
        FerrouslimeState state = FERROUSLIME_STATES.computeIfAbsent(otherUuid, u -> new FerrouslimeState());
        resolveFerrouslimeFields();

        if (dummy.getHeadCount() != state.heads) {
            // Growing lets the dummy play its merge animation; shrinking
            // settles the dummy at once.
            boolean merged = state.heads > dummy.getHeadCount();
            // Growth leaves prevHeadCount behind the new count, which is what starts the merge
            // step below.
            dummy.setHeadCount(state.heads);
            if (!merged) {
                dummy.prevHeadCount = state.heads;
                try {
                    if (ferrouslimeMergeProgressField != null) {
                        ferrouslimeMergeProgressField.setFloat(dummy, 5F);
                        ferrouslimePrevMergeProgressField.setFloat(dummy, 5F);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Give the dummy the player's movement since the last tick as velocity.
        dummy.m_20256_(new Vec3(other.m_20185_() - other.f_19790_, other.m_20186_() - other.f_19791_, other.m_20189_() - other.f_19792_));

        // Step the merge and attack progress fields by hand.
        try {
            if (ferrouslimeMergeProgressField != null) {
                float merge = ferrouslimeMergeProgressField.getFloat(dummy);
                ferrouslimePrevMergeProgressField.setFloat(dummy, merge);
                // The lagging prevHeadCount marks a merge still in progress.
                if (dummy.prevHeadCount != dummy.getHeadCount()) {
                    dummy.m_6210_();
                    if (merge < 5F) {
                        merge += 1F;
                    } else {
                        dummy.prevHeadCount = dummy.getHeadCount();
                    }
                }
                ferrouslimeMergeProgressField.setFloat(dummy, merge);

                float attack = ferrouslimeAttackProgressField.getFloat(dummy);
                ferrouslimePrevAttackProgressField.setFloat(dummy, attack);
                if (state.attackTick > 0) {
                    state.attackTick--;
                    if (attack < 5F) {
                        attack += 1F;
                    }
                } else if (attack > 0F) {
                    attack -= 1F;
                }
                ferrouslimeAttackProgressField.setFloat(dummy, attack);
            }
        } catch (Throwable ignored) {
        }

        // Advance the body-size merge until the size settles on the new head count.
        if (state.settledHeads != state.heads) {
            // From 0 this takes five updates to reach 5, and settledHeads only catches up on the
            // following update.
            if (state.mergeProgress < 5F) {
                state.mergeProgress += 1F;
            } else {
                state.settledHeads = state.heads;
            }
        }

        // Ferrouslime particles around the player, more for a bigger body.
        float slimeSize = dummy.getSlimeSize(1F);
        RandomSource random = other.m_217043_();
        // One particle per started unit of size, for example 3 for a size of 2.5. They are spread
        // in a box of side slimeSize + 1.5 centred on the player.
        for (int i = 0; i < Math.ceil(slimeSize); i++) {
            double particleX = other.m_20185_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            double particleY = other.m_20186_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            double particleZ = other.m_20189_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            other.m_9236_().m_7106_(ACParticleRegistry.FERROUSLIME.get(), particleX, particleY, particleZ, other.m_19879_(), 0, 0);
        }
        if (dummy.m_6084_()) {
            AlexsCaves.PROXY.playWorldSound(dummy, (byte) 13);
        }
    }

    // -------------------------------------------------------------------------
    // Brainiac
    // -------------------------------------------------------------------------

    /**
     * Client-side Brainiac morph state: the playing attack animation and its
     * tick, the tongue target and lick counter, and the barrel state.
     */
    public static final class BrainiacState {
        public int anim;
        public int animTick;
        public int tongueId = -1;
        public int lickTicks;
        public boolean hasBarrel = true;
    }

    private static boolean brainiacFieldsResolved;
    private static Field brainiacRaiseArmsField;
    private static Field brainiacPrevRaiseArmsField;
    private static Field brainiacRaiseLeftArmField;
    private static Field brainiacPrevLeftArmField;
    private static Field brainiacShootTongueField;
    private static Field brainiacPrevShootTongueField;
    private static Field brainiacTongueDistanceField;
    private static Field brainiacPrevTongueDistanceField;

    public static void setBrainiacState(UUID playerUuid, int anim, int tongueId, boolean hasBarrel) {
        BrainiacState state = BRAINIAC_STATES.computeIfAbsent(playerUuid, u -> new BrainiacState());
        // An anim of 0 means no new animation and does not stop one that is playing. A non-zero
        // value restarts from tick 0, even if it is the same animation.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
        // Only a change of target resets the lick counter. Sending the same id again does not
        // extend it, and -1 clears it.
        if (tongueId != state.tongueId) {
            state.tongueId = tongueId;
            state.lickTicks = tongueId == -1 ? 0 : 20;
        }
        state.hasBarrel = hasBarrel;
    }

    private static void resolveBrainiacFields() {
        if (brainiacFieldsResolved) {
            return;
        }
        brainiacFieldsResolved = true;
        try {
            Class<?> clazz = BrainiacEntity.class;
            brainiacRaiseArmsField = clazz.getDeclaredField("raiseArmsAmount");
            brainiacPrevRaiseArmsField = clazz.getDeclaredField("prevRaiseArmsAmount");
            brainiacRaiseLeftArmField = clazz.getDeclaredField("raiseLeftArmAmount");
            brainiacPrevLeftArmField = clazz.getDeclaredField("prevLeftArmAmount");
            brainiacShootTongueField = clazz.getDeclaredField("shootTongueAmount");
            brainiacPrevShootTongueField = clazz.getDeclaredField("prevShootTongueAmount");
            brainiacTongueDistanceField = clazz.getDeclaredField("lastTongueDistance");
            brainiacPrevTongueDistanceField = clazz.getDeclaredField("prevLastTongueDistance");
            for (Field f : new Field[]{brainiacRaiseArmsField, brainiacPrevRaiseArmsField,
                    brainiacRaiseLeftArmField, brainiacPrevLeftArmField,
                    brainiacShootTongueField, brainiacPrevShootTongueField,
                    brainiacTongueDistanceField, brainiacPrevTongueDistanceField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the first field is cleared, and the null check in updateBrainiacState covers
            // all eight fields.
            brainiacRaiseArmsField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Brainiac animation fields; the arm/tongue poses are disabled.", t);
        }
    }

    public static void updateBrainiacState(BrainiacEntity dummy, Player other, UUID otherUuid) {
        BrainiacState state = BRAINIAC_STATES.computeIfAbsent(otherUuid, u -> new BrainiacState());
        resolveBrainiacFields();

        if (dummy.hasBarrel() != state.hasBarrel) {
            dummy.setHasBarrel(state.hasBarrel);
        }

        // 1 = smash, 2 = bite, 3 = throw barrel, 4 = drink barrel.
        Animation anim = switch (state.anim) {
            case 1 -> BrainiacEntity.ANIMATION_SMASH;
            case 2 -> BrainiacEntity.ANIMATION_BITE;
            case 3 -> BrainiacEntity.ANIMATION_THROW_BARREL;
            case 4 -> BrainiacEntity.ANIMATION_DRINK_BARREL;
            default -> null;
        };
        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);
            state.animTick++;
            // The tick is handed to the dummy before the increment, so ticks 0 through the
            // duration are each shown once. The animation then clears, and the arm step below
            // already sees anim 0 and starts lowering on this same update.
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // Mirror the tongue target and lick ticks onto the dummy while the
        // target is alive.
        boolean tongue = state.tongueId != -1 && state.lickTicks > 0;
        Entity target = tongue ? other.m_9236_().m_6815_(state.tongueId) : null;
        if (target == null || !target.m_6084_()) {
            tongue = false;
        }
        dummy.setTongueTargetId(tongue ? state.tongueId : -1);
        dummy.setLickTicks(tongue ? state.lickTicks : 0);
        // The counter runs down one per update whether or not the target is alive, so a tongue
        // lasts at most 20 updates.
        if (state.lickTicks > 0) {
            state.lickTicks--;
        }

        // Step the arm and tongue pose amounts by hand from the synced state.
        try {
            if (brainiacRaiseArmsField != null) {
                // Smash raises both arms; bite, throw and drink raise the left arm.
                boolean bothArms = state.anim == 1;
                boolean leftArm = state.anim == 2
                        || state.anim == 3
                        || state.anim == 4;

                float arms = brainiacRaiseArmsField.getFloat(dummy);
                brainiacPrevRaiseArmsField.setFloat(dummy, arms);
                // Both arm amounts move 1 per update between 0 and 5.
                if (bothArms && arms < 5F) {
                    arms += 1F;
                }
                if (!bothArms && arms > 0F) {
                    arms -= 1F;
                }
                brainiacRaiseArmsField.setFloat(dummy, arms);

                float left = brainiacRaiseLeftArmField.getFloat(dummy);
                brainiacPrevLeftArmField.setFloat(dummy, left);
                if (leftArm && left < 5F) {
                    left += 1F;
                }
                if (!leftArm && left > 0F) {
                    left -= 1F;
                }
                brainiacRaiseLeftArmField.setFloat(dummy, left);

                // Lower the tongue when no tongue is live.
                float tongueAmt = brainiacShootTongueField.getFloat(dummy);
                brainiacPrevShootTongueField.setFloat(dummy, tongueAmt);
                // The tongue extends in 10 steps, while the arms below move in 5.
                if (tongue && tongueAmt < 10F) {
                    tongueAmt += 1F;
                }
                if (!tongue && tongueAmt > 0F) {
                    tongueAmt -= 1F;
                }
                brainiacShootTongueField.setFloat(dummy, tongueAmt);

                // Track the distance to a live tongue target; otherwise keep the last one.
                float tongueDist = brainiacTongueDistanceField.getFloat(dummy);
                brainiacPrevTongueDistanceField.setFloat(dummy, tongueDist);
                if (target != null && target.m_6084_()) {
                    // The stored distance is 0.5 shorter than the distance to the target's
                    // position.
                    tongueDist = other.m_20270_(target) - 0.5F;
                }
                brainiacTongueDistanceField.setFloat(dummy, tongueDist);
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Per-player stride memory handed to the sauropod walk clock.
     */
    private static final class SauropodStride {
        double lastStompX;
        double lastStompZ;
    }

    private static Field sauropodLastYawBeforeWhipField;
    private static Method sauropodTickMultipartMethod;

    public static final class NucleeperState {
        public boolean triggered;
        public int closeTime;
        public boolean exploding;
        public boolean charged;
    }

    public static void setNucleeperState(UUID player, boolean triggered, int closeTime, boolean exploding,
                                         boolean charged) {
        // Setters create the entry on demand, so a sync may arrive before the first update.
        NucleeperState state = NUCLEEPER_STATES.computeIfAbsent(player, id -> new NucleeperState());
        state.triggered = triggered;
        state.closeTime = closeTime;
        state.exploding = exploding;
        state.charged = charged;
    }

    public static boolean isNucleeperTriggered(UUID player) {
        NucleeperState state = NUCLEEPER_STATES.get(player);
        return state != null && state.triggered;
    }

    private static final Map<UUID, NucleeperFuseSound> NUCLEEPER_FUSE_SOUNDS = new ConcurrentHashMap<>();

    private static boolean nucleeperFieldsResolved;
    private static Field nucleeperCloseProgressField;
    private static Field nucleeperPrevCloseProgressField;
    private static Field nucleeperExplodeProgressField;
    private static Field nucleeperPrevExplodeProgressField;
    private static Field nucleeperSirenAngleField;
    private static Field nucleeperPrevSirenAngleField;

    private static void resolveNucleeperFields() {
        if (nucleeperFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failure is logged once and not retried on every
        // update.
        nucleeperFieldsResolved = true;
        try {
            Class<?> type = NucleeperEntity.class;
            nucleeperCloseProgressField = type.getDeclaredField("closeProgress");
            nucleeperPrevCloseProgressField = type.getDeclaredField("prevCloseProgress");
            nucleeperExplodeProgressField = type.getDeclaredField("explodeProgress");
            nucleeperPrevExplodeProgressField = type.getDeclaredField("prevExplodeProgress");
            nucleeperSirenAngleField = type.getDeclaredField("sirenAngle");
            nucleeperPrevSirenAngleField = type.getDeclaredField("prevSirenAngle");
            for (Field f : new Field[]{
                    nucleeperCloseProgressField, nucleeperPrevCloseProgressField,
                    nucleeperExplodeProgressField, nucleeperPrevExplodeProgressField,
                    nucleeperSirenAngleField, nucleeperPrevSirenAngleField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only closeProgress is cleared because the update checks only that field before
            // touching any of the six. One failed lookup therefore disables all of them together.
            nucleeperCloseProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Nucleeper animation fields; the fuse/siren poses are disabled.", t);
        }
    }

    public static void updateNucleeperState(NucleeperEntity dummy, Player player, UUID id) {
        NucleeperState state = NUCLEEPER_STATES.computeIfAbsent(id, key -> new NucleeperState());
        resolveNucleeperFields();

        // The stored state wins: the dummy is overwritten whenever it differs.
        if (dummy.isTriggered() != state.triggered) {
            dummy.setTriggered(state.triggered);
        }
        if (dummy.getCloseTime() != state.closeTime) {
            dummy.setCloseTime(state.closeTime);
        }
        if (dummy.isExploding() != state.exploding) {
            dummy.setExploding(state.exploding);
        }
        if (dummy.isCharged() != state.charged) {
            dummy.setCharged(state.charged);
        }

        try {
            if (nucleeperCloseProgressField != null) {
                float close = nucleeperCloseProgressField.getFloat(dummy);
                // Each current value is copied into its prev field before it changes, so the
                // renderer can interpolate between the last update and this one.
                nucleeperPrevCloseProgressField.setFloat(dummy, close);
                float explode = nucleeperExplodeProgressField.getFloat(dummy);
                nucleeperPrevExplodeProgressField.setFloat(dummy, explode);
                float siren = nucleeperSirenAngleField.getFloat(dummy);
                nucleeperPrevSirenAngleField.setFloat(dummy, siren);

                // Explode progress moves one unit per update and stays within 0 to 5. Rising while
                // exploding and falling otherwise, it takes five updates each way.
                if (state.exploding && explode < 5.0F) {
                    explode += 1.0F;
                }
                if (!state.exploding && explode > 0.0F) {
                    explode -= 1.0F;
                }
                // The step uses close from the previous update, because close is reassigned on the
                // next line. With close 0 the step is 10 degrees, with close 1 it is 40. Only the
                // step is reduced modulo 360, not the stored angle.
                siren += (10.0F + 30.0F * close) % 360.0F;
                // Close progress is the fuse fraction. For example, closeTime 10 with a fuse time
                // of 20 gives 0.5.
                close = state.closeTime / (float) ((int) AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get());

                nucleeperCloseProgressField.setFloat(dummy, close);
                nucleeperExplodeProgressField.setFloat(dummy, explode);
                nucleeperSirenAngleField.setFloat(dummy, siren);
            }
        } catch (Throwable ignored) {
        }

        if (state.triggered && dummy.m_6084_()) {
            AlexsCaves.PROXY.playWorldSound(dummy, (byte) 1);
            NucleeperFuseSound fuseSound = NUCLEEPER_FUSE_SOUNDS.get(id);
            // A player keeps at most one fuse sound. A new one is queued only when none is stored
            // or m_7801_ is true for the stored one, so repeated triggered updates don't stack
            // sounds.
            if (fuseSound == null || fuseSound.m_7801_()) {
                fuseSound = new NucleeperFuseSound(player);
                NUCLEEPER_FUSE_SOUNDS.put(id, fuseSound);
                Minecraft.m_91087_().m_91106_().m_120367_(fuseSound);
            }
        }
    }

    public static final class TremorsaurusState {
        public int anim;
        public int animTick;
        public float meter;
        /**
         * Starts at -1 until a sync supplies an id.
         */
        public int heldMobId = -1;
    }

    private static final Map<UUID, TremorsaurusState> TREMORSAURUS_STATES = new ConcurrentHashMap<>();

    public static void setTremorsaurusState(UUID player, int animPulse, float meter, int heldMobId) {
        TremorsaurusState state = TREMORSAURUS_STATES.computeIfAbsent(player, id -> new TremorsaurusState());
        // Pulse 0 keeps the running animation. A nonzero pulse restarts from tick 0.
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.meter = meter;
        state.heldMobId = heldMobId;
    }

    public static float getTremorsaurusMeter(UUID player) {
        TremorsaurusState state = TREMORSAURUS_STATES.get(player);
        // Returns 0 when no state has been received for this player.
        return state == null ? 0 : state.meter;
    }

    public static boolean isTremorsaurusRooted(UUID player) {
        TremorsaurusState state = TREMORSAURUS_STATES.get(player);
        // Roar (3) and shake prey (5) hold the player in place.
        return state != null && (state.anim == 3 || state.anim == 5);
    }

    public static void updateTremorsaurusState(TremorsaurusEntity dummy, Player player, UUID id) {
        TremorsaurusState state = TREMORSAURUS_STATES.computeIfAbsent(id, key -> new TremorsaurusState());
        dummy.setHeldMobId(state.heldMobId);
        // Anim codes are 1 to 5. Zero or any other value clears the animation.
        Animation animation = switch (state.anim) {
            case 1 -> TremorsaurusEntity.ANIMATION_SNIFF;
            case 2 -> TremorsaurusEntity.ANIMATION_SPEAK;
            case 3 -> TremorsaurusEntity.ANIMATION_ROAR;
            case 4 -> TremorsaurusEntity.ANIMATION_BITE;
            case 5 -> TremorsaurusEntity.ANIMATION_SHAKE_PREY;
            default -> null;
        };
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        dummy.setAnimation(animation);
        dummy.setAnimationTick(state.animTick);
        // The tick advances after it is applied, so the dummy sees ticks 0 through the duration
        // inclusive. With a duration of 20 the animation clears on the 21st update.
        state.animTick++;
        if (state.animTick > animation.getDuration()) {
            state.anim = 0;
            state.animTick = 0;
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    public static final class GrottoceratopsState {
        public int anim;
        public int animTick;
        public float tailSwingRot;
        public float prevTailSwingRot;
    }

    private static final Map<UUID, GrottoceratopsState> GROTTOCERATOPS_STATES = new ConcurrentHashMap<>();

    /**
     * Tail timing: wind-up lasts until animTick 7. The rates are in degrees per update.
     */
    private static final float GROTTO_TAIL_WINDUP_END = 7.0F;
    private static final float GROTTO_TAIL_WINDUP_RATE = 5.0F;
    private static final float GROTTO_TAIL_WHIP_RATE = 25.0F;
    private static final float GROTTO_TAIL_REST_RATE = 20.0F;
    private static final float GROTTO_TAIL_START = 30.0F;
    private static final float GROTTO_TAIL_END = 180.0F;

    private static EntityDataAccessor<Float> grottoceratopsTailSwingAccessor;
    private static Field grottoceratopsPrevTailSwingField;
    private static boolean grottoceratopsFieldsResolved;

    public static boolean isGrottoceratopsTailSwinging(UUID player) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.get(player);
        return state != null && (state.anim == 6 || state.anim == 7);
    }

    public static void setGrottoceratopsState(UUID player, int animPulse) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.computeIfAbsent(player, id -> new GrottoceratopsState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
    }

    public static void updateGrottoceratopsState(GrottoceratopsEntity dummy, Player player, UUID id) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.computeIfAbsent(id, key -> new GrottoceratopsState());
        resolveGrottoceratopsFields();
        // The tail is ticked before the animation block below increments animTick. It sees the
        // same tick the dummy is given.
        tickGrottoceratopsTail(state);
        applyGrottoceratopsTail(dummy, state);

        Animation animation = switch (state.anim) {
            case 1 -> GrottoceratopsEntity.ANIMATION_SPEAK_1;
            case 2 -> GrottoceratopsEntity.ANIMATION_SPEAK_2;
            case 3 -> GrottoceratopsEntity.ANIMATION_CHEW_FROM_GROUND;
            case 4 -> GrottoceratopsEntity.ANIMATION_CHEW;
            case 5 -> GrottoceratopsEntity.ANIMATION_MELEE_RAM;
            case 6 -> GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1;
            case 7 -> GrottoceratopsEntity.ANIMATION_MELEE_TAIL_2;
            default -> null;
        };
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        dummy.setAnimation(animation);
        dummy.setAnimationTick(state.animTick);
        state.animTick++;
        if (state.animTick > animation.getDuration()) {
            state.anim = 0;
            state.animTick = 0;
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static void tickGrottoceratopsTail(GrottoceratopsState state) {
        float tailSwing = state.tailSwingRot;
        state.prevTailSwingRot = tailSwing;
        boolean swinging = state.anim == 6 || state.anim == 7;
        if (swinging) {
            // Anim 6 winds up to +30 and whips to -180. Anim 7 is the mirror.
            boolean left = state.anim == 6;
            float start = left ? GROTTO_TAIL_START : -GROTTO_TAIL_START;
            float end = left ? -GROTTO_TAIL_END : GROTTO_TAIL_END;
            // Up to animTick 7 the target is the wind-up angle with rate 5. After that it is the
            // whip end with rate 25.
            state.tailSwingRot = state.animTick <= GROTTO_TAIL_WINDUP_END
                    ? Mth.m_14148_(tailSwing, start, GROTTO_TAIL_WINDUP_RATE)
                    : Mth.m_14148_(tailSwing, end, GROTTO_TAIL_WHIP_RATE);
        } else if (Math.abs(tailSwing) > 0.0F) {
            state.tailSwingRot = Mth.m_14148_(tailSwing, 0.0F, GROTTO_TAIL_REST_RATE);
        }
    }

    private static void applyGrottoceratopsTail(GrottoceratopsEntity dummy, GrottoceratopsState state) {
        // If a lookup failed, that half of the tail pose is simply not applied.
        if (grottoceratopsTailSwingAccessor != null) {
            dummy.m_20088_().m_135381_(grottoceratopsTailSwingAccessor, state.tailSwingRot);
        }
        if (grottoceratopsPrevTailSwingField != null) {
            try {
                grottoceratopsPrevTailSwingField.setFloat(dummy, state.prevTailSwingRot);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Each lookup has its own try, so a missing prev field does not disable the synced accessor,
     * or the reverse. The flag prevents retries.
     */
    private static void resolveGrottoceratopsFields() {
        if (grottoceratopsFieldsResolved) {
            return;
        }
        grottoceratopsFieldsResolved = true;
        try {
            Field field = GrottoceratopsEntity.class.getDeclaredField("TAIL_SWING_ROT");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Float> accessor = (EntityDataAccessor<Float>) field.get(null);
            grottoceratopsTailSwingAccessor = accessor;
        } catch (Throwable ignored) {
        }
        try {
            grottoceratopsPrevTailSwingField = GrottoceratopsEntity.class.getDeclaredField("prevTailSwingRot");
            grottoceratopsPrevTailSwingField.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    public static final class AtlatitanState {
        public int anim;
        public int animTick;
        public float meter;
        @javax.annotation.Nullable
        public BlockPos eatingPos;
        public float lastYawBeforeWhip;
        public boolean whipYawCaptured;
        final SauropodStride stride = new SauropodStride();
    }

    private static final Map<UUID, AtlatitanState> ATLATITAN_STATES = new ConcurrentHashMap<>();

    public static void setAtlatitanState(UUID player, int animPulse, float meter,
                                         @javax.annotation.Nullable BlockPos eatingPos) {
        AtlatitanState state = ATLATITAN_STATES.computeIfAbsent(player, id -> new AtlatitanState());
        // Pulse 0 means no new animation and leaves the running one untouched. Any nonzero pulse
        // restarts from tick 0, even when it repeats the current animation.
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
            state.whipYawCaptured = false;
            // Only an eat pulse (7) replaces eatingPos. Other pulses keep the previous position,
            // and an eat pulse with null clears it.
            if (animPulse == 7) {
                state.eatingPos = eatingPos;
            }
        }
        // The meter is taken from every call, with or without a pulse.
        state.meter = meter;
    }

    public static float getAtlatitanMeter(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state == null ? 0 : state.meter;
    }

    public static int atlatitanStompTick(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        // Returns -1 unless a stomp (anim 2) is running. Otherwise it returns the current stomp
        // tick.
        return state != null && state.anim == 2 ? state.animTick : -1;
    }

    public static boolean isAtlatitanRooted(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && isAtlatitanAttackAnim(state.anim);
    }

    /**
     * Rooting covers the stomp and every steering animation (3 to 6).
     */
    private static boolean isAtlatitanAttackAnim(int anim) {
        return anim == 2 || isAtlatitanSteeringAnim(anim);
    }

    public static boolean isAtlatitanWhipping(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && (state.anim == 5 || state.anim == 6);
    }

    public static boolean isAtlatitanTurningFast(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && isAtlatitanSteeringAnim(state.anim);
    }

    private static boolean isAtlatitanSteeringAnim(int anim) {
        return anim == 3 || anim == 4 || anim == 5 || anim == 6;
    }

    private static Animation atlatitanAnimation(int anim) {
        Class<AtlatitanEntity> AT = AtlatitanEntity.class;
        return switch (anim) {
            case 1 -> SauropodBaseEntity.ANIMATION_SPEAK;
            case 2 -> SauropodBaseEntity.ANIMATION_STOMP;
            case 3 -> SauropodBaseEntity.ANIMATION_LEFT_KICK;
            case 4 -> SauropodBaseEntity.ANIMATION_RIGHT_KICK;
            case 5 -> SauropodBaseEntity.ANIMATION_LEFT_WHIP;
            case 6 -> SauropodBaseEntity.ANIMATION_RIGHT_WHIP;
            case 7 -> SauropodBaseEntity.ANIMATION_EAT_LEAVES;
            default -> null;
        };
    }

    public static void updateAtlatitanState(AtlatitanEntity dummy, Player player, UUID id) {
        AtlatitanState state = ATLATITAN_STATES.computeIfAbsent(id, key -> new AtlatitanState());
        resolveSauropodFields();

        dummy.setEatingPos(state.eatingPos);
        if (state.eatingPos != null) {
            // The block state is read from the player's level at the eating position.
            dummy.setLastEatenBlock(player.m_9236_().m_8055_(state.eatingPos));
        }
        Animation animation = atlatitanAnimation(state.anim);
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(animation);
            dummy.setAnimationTick(state.animTick);
            state.animTick++;
            if (state.animTick > animation.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                state.whipYawCaptured = false;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // This is evaluated after the possible reset above, so the update that ends a whip no
        // longer steers the yaw.
        boolean whipAnim = state.anim == 5 || state.anim == 6;
        if (whipAnim) {
            // The pre-whip yaw is captured once per whip. It is cleared by every new pulse and
            // when an animation ends.
            if (!state.whipYawCaptured) {
                state.whipYawCaptured = true;
                state.lastYawBeforeWhip = dummy.f_20883_;
            }
            // Anim 6 mirrors anim 5 by flipping the sign of the offset.
            float negative = state.anim == 6 ? -1.0F : 1.0F;
            float target = 0.0F;
            if (state.animTick > 10) {
                // Past tick 10 the whip offset grows by 230 degrees per 30 ticks. At tick 25 it is
                // 15/30 * 230 = 115, and at tick 30 it is about 153.
                target = (state.animTick - 10) / 30.0F * 230.0F;
            }
            if (state.animTick > 30) {
                // After tick 30 the target is the yaw captured at whip start, with rate 15, so the
                // body swings back.
                dummy.f_20883_ = Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip, 15.0F);
            } else {
                dummy.f_20883_ = Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip + negative * target, 90.0F);
            }
        }

        dummy.turningFast = isAtlatitanSteeringAnim(state.anim);

        // Failures in the reflective writes or the stride and ramp ticks are swallowed so the leg
        // solver and particles still run.
        try {
            if (sauropodLastYawBeforeWhipField != null) {
                // During a whip the captured yaw is written. Otherwise the current f_20883_ is
                // written, so the field always holds a usable value.
                sauropodLastYawBeforeWhipField.setFloat(dummy,
                        state.whipYawCaptured ? state.lastYawBeforeWhip : dummy.f_20883_);
            }
            tickSauropodWalkClock(dummy, player, whipAnim, state.stride);
            tickSauropodRamps(dummy);
        } catch (Throwable ignored) {
        }

        // This runs after the yaw changes above, so it receives this update's f_20883_.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());
        if (sauropodTickMultipartMethod != null) {
            try {
                sauropodTickMultipartMethod.invoke(dummy);
            } catch (Throwable ignored) {
            }
        }

        spawnAtlatitanParticles(dummy, player, state);
    }

    private static void spawnAtlatitanParticles(AtlatitanEntity dummy, Player player, AtlatitanState state) {
        if (!player.m_6084_()) {
            return;
        }
        // Crumbs appear only on ticks 36 to 89 of the eat animation.
        if (state.anim == 7 && state.animTick > 35 && state.animTick < 90) {
            BlockState lastEaten = dummy.getLastEatenBlock();
            if (lastEaten == null) {
                return;
            }
            RandomSource random = player.m_217043_();
            Level level = player.m_9236_();
            float scale = dummy.m_6134_();
            // The crumb lands within ±scale of the head part on x and z, and between 0.4 and 0.6
            // times scale above it. Its velocity stays within ±0.05 on each axis.
            Vec3 crumbPos = dummy.headPart.m_20182_().m_82520_(
                    (random.m_188501_() - 0.5F) * 2.0F * scale,
                    (0.5F + (random.m_188501_() - 0.5F) * 0.2F) * scale,
                    (random.m_188501_() - 0.5F) * 2.0F * scale);
            level.m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, lastEaten),
                    crumbPos.f_82479_, crumbPos.f_82480_, crumbPos.f_82481_,
                    (random.m_188501_() - 0.5) * 0.1,
                    (random.m_188501_() - 0.5) * 0.1,
                    (random.m_188501_() - 0.5) * 0.1);
        }
    }

    public static final class RelicheirusState {
        public int anim;
        public int animTick;
        public int heldMobId = -1;
    }

    private static final Map<UUID, RelicheirusState> RELICHEIRUS_STATES = new ConcurrentHashMap<>();

    private static Field relicheirusRaiseArmsAmountField;
    private static Field relicheirusPrevRaiseArmsAmountField;
    private static boolean relicheirusFieldsResolved;

    public static void setRelicheirusState(UUID player, int animPulse, int heldMobId) {
        RelicheirusState state = RELICHEIRUS_STATES.computeIfAbsent(player, id -> new RelicheirusState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.heldMobId = heldMobId;
    }

    public static boolean isRelicheirusRooted(UUID player) {
        RelicheirusState state = RELICHEIRUS_STATES.get(player);
        // Only anim 4 roots the Relicheirus.
        return state != null && state.anim == 4;
    }


    // ---- Relicheirus -----------------------------------------------------------

    /**
     * Runs every tick for a morphed player. The animation pulse is held in the state, so the
     * dummy's own animation state is overwritten each call rather than kept.
     */
    public static void updateRelicheirusState(RelicheirusEntity dummy, Player player, UUID playerId) {
        RelicheirusState state = RELICHEIRUS_STATES.computeIfAbsent(playerId, id -> new RelicheirusState());
        resolveRelicheirusFields();
        dummy.setHeldMobId(state.heldMobId);

        // Codes 0 to 10 match the pulse numbering. 0 and any unknown code both mean no animation.
        Animation anim = switch (state.anim) {
            case 0 -> null;
            case 1 -> RelicheirusEntity.ANIMATION_SPEAK_1;
            case 2 -> RelicheirusEntity.ANIMATION_SPEAK_2;
            case 3 -> RelicheirusEntity.ANIMATION_EAT_TREE;
            case 4 -> RelicheirusEntity.ANIMATION_EAT_TRILOCARIS;
            case 5 -> RelicheirusEntity.ANIMATION_PUSH_TREE;
            case 6 -> RelicheirusEntity.ANIMATION_SCRATCH_1;
            case 7 -> RelicheirusEntity.ANIMATION_SCRATCH_2;
            case 8 -> RelicheirusEntity.ANIMATION_SHAKE;
            case 9 -> RelicheirusEntity.ANIMATION_MELEE_SLASH_1;
            case 10 -> RelicheirusEntity.ANIMATION_MELEE_SLASH_2;
            default -> null;
        };

        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);
            // Reset once the tick has passed the animation's duration.
            state.animTick++;
            // The tick is fed to the dummy before it is incremented, so for a duration of 20 the
            // dummy sees ticks 0 to 19. The 21st call feeds tick 20 and then clears the animation
            // in the same call.
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // Step the raise-arms amount one unit per tick toward 5 or 0, depending on
        // whether the arms should be raised.
        try {
            if (relicheirusRaiseArmsAmountField != null) {
                float raise = relicheirusRaiseArmsAmountField.getFloat(dummy);
                // The old value is saved as the previous value before stepping, so the two fields
                // always differ by at most one step.
                relicheirusPrevRaiseArmsAmountField.setFloat(dummy, raise);
                // Both checks test the same condition, so at most one step applies per tick.
                // Starting inside 0 to 5 keeps the amount there: raising from 0 takes five ticks.
                if (dummy.shouldRaiseArms() && raise < 5.0F) {
                    raise += 1.0F;
                }
                if (!dummy.shouldRaiseArms() && raise > 0.0F) {
                    raise -= 1.0F;
                }
                relicheirusRaiseArmsAmountField.setFloat(dummy, raise);
            }
        } catch (Throwable ignored) {
        }
        // Runs even when the reflective fields could not be resolved.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());
    }

    private static void resolveRelicheirusFields() {
        if (relicheirusFieldsResolved) return;
        // The flag is set before the lookup, so a failed lookup is not retried every tick.
        relicheirusFieldsResolved = true;
        try {
            Class<?> clazz = RelicheirusEntity.class;
            relicheirusRaiseArmsAmountField = clazz.getDeclaredField("raiseArmsAmount");
            relicheirusPrevRaiseArmsAmountField = clazz.getDeclaredField("prevRaiseArmsAmount");
            relicheirusRaiseArmsAmountField.setAccessible(true);
            relicheirusPrevRaiseArmsAmountField.setAccessible(true);
        } catch (Throwable ignored) {
            // Only this field is tested by the update. Nulling it disables the whole raise-arms
            // step, even when only the second lookup failed.
            relicheirusRaiseArmsAmountField = null;
        }
    }

    // ---- Gammaroach ------------------------------------------------------------

    public static final class GammaroachState {
        public int anim;
        public int animTick;
    }

    private static final Map<UUID, GammaroachState> GAMMAROACH_STATES = new ConcurrentHashMap<>();

    /** Records a server pulse: starts the requested animation from tick 0. */
    public static void setGammaroachState(UUID playerId, int anim) {
        GammaroachState state = GAMMAROACH_STATES.computeIfAbsent(playerId, id -> new GammaroachState());
        // A 0 pulse never cancels a running animation. A nonzero pulse restarts from tick 0 even
        // if the same animation is already playing.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
    }

    public static void updateGammaroachState(GammaroachEntity dummy, Player player, UUID playerId) {
        GammaroachState state = GAMMAROACH_STATES.computeIfAbsent(playerId, id -> new GammaroachState());
        Animation anim = switch (state.anim) {
            case 1 -> GammaroachEntity.ANIMATION_RAM;
            case 2 -> GammaroachEntity.ANIMATION_SPRAY;
            default -> null;
        };

        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);

            // Spray gammaroach particles from the player during ticks 10 to 30 of the spray.
            if (anim == GammaroachEntity.ANIMATION_SPRAY && state.animTick >= 10 && state.animTick <= 30) {
                net.minecraft.util.RandomSource r = player.m_217043_();
                Vec3 sprayVec = new Vec3(r.m_188501_() - 0.5F, r.m_188501_() - 0.5F, r.m_188501_() - 0.5F)
                        .m_82541_().m_82549_(player.m_146892_());
                player.m_9236_().m_7106_(com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry.GAMMAROACH.get(),
                        player.m_20208_(2), player.m_20188_(), player.m_20262_(2), sprayVec.f_82479_, sprayVec.f_82480_ + 0.23, sprayVec.f_82481_);
            }

            // The increment comes after the particle check, so the spray window lines up with the
            // tick the dummy was just given.
            state.animTick++;
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    // ---- Raycat ----------------------------------------------------------------

    // Raycat sit, lay and absorb progress, advanced on the dummy by reflection.
    private static boolean raycatFieldsResolved;
    private static Field raycatSitProgressField;
    private static Field raycatPrevSitProgressField;
    private static Field raycatLayProgressField;
    private static Field raycatPrevLayProgressField;
    private static Field raycatPrevAbsorbAmountField;

    private static void resolveRaycatFields() {
        if (raycatFieldsResolved) return;
        // The flag is set first, so a failed lookup is logged once and not repeated each tick.
        raycatFieldsResolved = true;
        try {
            Class<?> clazz = RaycatEntity.class;
            raycatSitProgressField = clazz.getDeclaredField("sitProgress");
            raycatPrevSitProgressField = clazz.getDeclaredField("prevSitProgress");
            raycatLayProgressField = clazz.getDeclaredField("layProgress");
            raycatPrevLayProgressField = clazz.getDeclaredField("prevLayProgress");
            raycatPrevAbsorbAmountField = clazz.getDeclaredField("prevAbsorbAmount");
            for (Field f : new Field[]{raycatSitProgressField, raycatPrevSitProgressField, raycatLayProgressField,
                    raycatPrevLayProgressField, raycatPrevAbsorbAmountField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // The update tests only this field. Nulling it turns off the sit, lay and absorb
            // handling together.
            raycatSitProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Raycat animation fields; the sit pose and shine are disabled.", t);
        }
    }

    /** An absorb toward a target entity; {@code begun} is set once the amount has been filled. */
    private static final class RaycatAbsorb {
        final int targetId;
        boolean begun;

        RaycatAbsorb(int targetId) {
            this.targetId = targetId;
        }
    }

    private static final Map<UUID, RaycatAbsorb> RAYCAT_ABSORBS = new ConcurrentHashMap<>();

    /** Starts an absorb toward the given entity id, or ends it when the id is negative. */
    public static void setRaycatState(UUID playerId, int absorbTargetId) {
        // Any id of 0 or above starts an absorb. Sending the same id again replaces the entry, so
        // the absorb restarts at full.
        if (absorbTargetId >= 0) {
            RAYCAT_ABSORBS.put(playerId, new RaycatAbsorb(absorbTargetId));
        } else {
            RAYCAT_ABSORBS.remove(playerId);
        }
    }

    public static void updateRaycatState(RaycatEntity dummy, Player player, UUID playerId) {
        resolveRaycatFields();
        if (raycatSitProgressField == null) return;
        try {
            // Sit while sneaking on the ground and out of water.
            boolean sitting = player.m_6144_() && player.m_20096_() && !player.m_20072_();
            float sit = raycatSitProgressField.getFloat(dummy);
            raycatPrevSitProgressField.setFloat(dummy, sit);
            // Sit progress moves one unit per tick within 0 to 5.
            if (sitting && sit < 5.0F) {
                sit += 1.0F;
            } else if (!sitting && sit > 0.0F) {
                sit -= 1.0F;
            }
            raycatSitProgressField.setFloat(dummy, sit);

            float lay = raycatLayProgressField.getFloat(dummy);
            raycatPrevLayProgressField.setFloat(dummy, lay);
            // Lay progress is only ever decayed toward 0 here, never raised.
            if (lay > 0.0F) {
                raycatLayProgressField.setFloat(dummy, lay - 1.0F);
            }

            // A new absorb starts full and then drains by 0.05 per tick.
            RaycatAbsorb absorb = RAYCAT_ABSORBS.get(playerId);
            float amount = dummy.getAbsorbAmount();
            // Previous absorb is captured before any change this tick, including the jump to full.
            raycatPrevAbsorbAmountField.setFloat(dummy, amount);
            if (absorb != null) {
                dummy.setAbsorbTargetId(absorb.targetId);
                if (!absorb.begun) {
                    // The first tick sets 1.0. Draining 0.05 per tick then reaches 0 after 20 more
                    // ticks, and it stays clamped at 0 while the absorb entry remains.
                    dummy.setAbsorbAmount(1.0F);
                    absorb.begun = true;
                } else {
                    dummy.setAbsorbAmount(Math.max(0.0F, amount - 0.05F));
                }
            } else {
                if (amount > 0.0F) {
                    dummy.setAbsorbAmount(0.0F);
                }
                // With no absorb, the target is cleared on every tick.
                dummy.setAbsorbTargetId(-1);
            }
        } catch (Throwable ignored) {
        }
    }

    // ---- Tremorzilla -----------------------------------------------------------

    /**
     * Tremorzilla pose state: the server's animation pulse plus the beam, spike and
     * charge state, fed each tick into the dummy's synced data and fields.
     */
    public static final class TremorzillaState {
        public int anim;
        public int animTick;
        public boolean firing;
        public float spikesDown;
        /** Sets the dummy's charge data to full when true, empty otherwise. */
        public boolean powered;
        public net.minecraft.world.phys.Vec3 beamEnd;
        /** Body yaw to swing from while a tail whip plays. */
        public float lastYawBeforeWhip;
        public float whipYaw;
        public boolean beamSoundPlaying;
        public final TremorzillaTailChain.Rotors tailRotors = new TremorzillaTailChain.Rotors();
    }

    private static final Map<UUID, TremorzillaState> TREMORZILLA_STATES = new ConcurrentHashMap<>();

    /** Beam loop sounds for the local player; other players' beams use the entity's world sound 16. */
    private static final Map<UUID, TremorzillaBeamLoopSound> TREMORZILLA_BEAM_SOUNDS =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static boolean tremorzillaFieldsResolved;
    private static Field tremorzillaBeamProgressField;
    private static Field tremorzillaPrevBeamProgressField;
    private static Field tremorzillaClientSpikesField;
    private static Field tremorzillaPrevClientSpikesField;
    private static Field tremorzillaLastYawBeforeWhipField;
    private static net.minecraft.network.syncher.EntityDataAccessor<Boolean> tremorzillaFiringAccessor;
    private static net.minecraft.network.syncher.EntityDataAccessor<Float> tremorzillaSpikesAccessor;
    private static net.minecraft.network.syncher.EntityDataAccessor<Integer> tremorzillaChargeAccessor;
    // The synced beam end position.
    private static net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<net.minecraft.world.phys.Vec3>> tremorzillaBeamEndAccessor;

    public static void setTremorzillaState(UUID playerId, int anim, boolean firing, float spikesDown, boolean powered,
                                           net.minecraft.world.phys.Vec3 beamEnd) {
        TremorzillaState state = TREMORZILLA_STATES.computeIfAbsent(playerId, id -> new TremorzillaState());
        // As with the gammaroach pulse, 0 leaves a running animation alone. The beam, spike and
        // charge fields are overwritten on every call.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
        state.firing = firing;
        state.spikesDown = spikesDown;
        state.powered = powered;
        state.beamEnd = beamEnd;
    }

    public static boolean isTremorzillaFiring(UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s != null && s.firing;
    }

    /** The last synced spikes-down amount, or 0 when no state is known. */
    public static float tremorzillaSpikesDown(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s == null ? 0F : s.spikesDown;
    }

    /** Whether a stomp (3, 4) or tail (6, 7) animation is playing. */
    public static boolean isTremorzillaRooted(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        // Codes 3, 4, 6 and 7 count as rooted. Code 5 does not.
        return s != null && ((s.anim >= 3 && s.anim <= 4) || s.anim == 6 || s.anim == 7);
    }

    /** Whether a tail animation (6 or 7) is playing. */
    public static boolean isTremorzillaTailAnim(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s != null && (s.anim == 6 || s.anim == 7);
    }

    private static void resolveTremorzillaFields() {
        if (tremorzillaFieldsResolved) return;
        tremorzillaFieldsResolved = true;
        try {
            Class<?> clazz = TremorzillaEntity.class;
            tremorzillaBeamProgressField = clazz.getDeclaredField("beamProgress");
            tremorzillaPrevBeamProgressField = clazz.getDeclaredField("prevBeamProgress");
            tremorzillaClientSpikesField = clazz.getDeclaredField("clientSpikesDownAmount");
            tremorzillaPrevClientSpikesField = clazz.getDeclaredField("prevClientSpikesDownAmount");
            tremorzillaLastYawBeforeWhipField = clazz.getDeclaredField("lastYawBeforeWhip");
            for (java.lang.reflect.AccessibleObject f : new java.lang.reflect.AccessibleObject[]{
                    tremorzillaBeamProgressField, tremorzillaPrevBeamProgressField,
                    tremorzillaClientSpikesField, tremorzillaPrevClientSpikesField,
                    tremorzillaLastYawBeforeWhipField}) {
                f.setAccessible(true);
            }
            Field firingF = clazz.getDeclaredField("FIRING");
            Field spikesF = clazz.getDeclaredField("SPIKES_DOWN_PROGRESS");
            Field chargeF = clazz.getDeclaredField("CHARGE");
            Field beamEndF = clazz.getDeclaredField("BEAM_END_POSITION");
            for (Field f : new Field[]{firingF, spikesF, chargeF, beamEndF}) {
                f.setAccessible(true);
            }
            // These are static fields, hence get(null). A failure here leaves the earlier instance
            // fields resolved, so the whip-yaw field can still be written.
            tremorzillaFiringAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Boolean>) firingF.get(null);
            tremorzillaSpikesAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Float>) spikesF.get(null);
            tremorzillaChargeAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Integer>) chargeF.get(null);
            tremorzillaBeamEndAccessor = (net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<net.minecraft.world.phys.Vec3>>) beamEndF.get(null);
        } catch (Throwable t) {
            // The two nulled fields are the guards for the reflective beam/spike block and for the
            // synced-data block.
            tremorzillaBeamProgressField = null;
            tremorzillaFiringAccessor = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Tremorzilla animation fields; the kaiju poses are degraded.", t);
        }
    }

    public static void updateTremorzillaState(TremorzillaEntity dummy, Player player, UUID playerId) {
        TremorzillaState state = TREMORZILLA_STATES.computeIfAbsent(playerId, id -> new TremorzillaState());

        resolveTremorzillaFields();

        Animation anim = tremorzillaAnimation(state.anim);
        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);

            // Stomp particles on tick 18 of the stomp animations (4 is the left foot).
            boolean stomp = state.anim == 4 || state.anim == 3;
            // The tick is incremented afterwards, so this fires exactly once per stomp, and only
            // if the animation lasts at least 18 ticks.
            if (stomp && state.animTick == 18) {
                spawnTremorzillaStompParticles(player, state.anim == 4, 2.0F, 1.2F);
            }

            state.animTick++;
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // During a tail animation the body yaw follows the whip; otherwise it tracks the
        // rider and is kept as the yaw the next whip starts from.
        boolean tailAnim = state.anim == 7 || state.anim == 6;
        // This is called on every tick, also during a whip, where its result is replaced by the
        // whip yaw.
        float chainBodyYaw = TremorzillaBodyYaw.advance(player, state.firing);
        if (tailAnim) {
            // It runs after the animation step, so it gets the already incremented tick. On the
            // tick the animation ends, the code is already 0 and the yaw returns to tracking the
            // rider.
            state.whipYaw = TremorzillaBodyYaw.whipYaw(state.whipYaw, state.lastYawBeforeWhip,
                    state.anim == 6, state.animTick);
            chainBodyYaw = state.whipYaw;
            dummy.f_20883_ = state.whipYaw;
        } else {
            // This is only updated outside a tail animation, so it holds the yaw from the last
            // tick before the whip started.
            state.lastYawBeforeWhip = chainBodyYaw;
            state.whipYaw = chainBodyYaw;
        }

        // Feed the firing, spikes, charge and beam-end synced data the dummy reads.
        if (tremorzillaFiringAccessor != null) {
            dummy.m_20088_().m_135381_(tremorzillaFiringAccessor, state.firing);
            dummy.m_20088_().m_135381_(tremorzillaSpikesAccessor, state.spikesDown);
            // Charge is written as 1000 when powered and 0 otherwise. Nothing in between is sent.
            dummy.m_20088_().m_135381_(tremorzillaChargeAccessor, state.powered ? 1000 : 0);
            // A null beam end becomes an empty Optional rather than null.
            dummy.m_20088_().m_135381_(tremorzillaBeamEndAccessor, java.util.Optional.ofNullable(state.beamEnd));
        }
        if (tremorzillaLastYawBeforeWhipField != null) {
            try {
                tremorzillaLastYawBeforeWhipField.setFloat(dummy, state.lastYawBeforeWhip);
            } catch (Throwable ignored) {
            }
        }

        // Shift the client beam end, keeping last tick's value as the previous one.
        dummy.prevClientBeamEndPosition = dummy.clientBeamEndPosition;
        dummy.clientBeamEndPosition = state.beamEnd;

        float firingProgress = 0f;
        try {
            if (tremorzillaBeamProgressField != null) {
                float beamProgress = tremorzillaBeamProgressField.getFloat(dummy);
                tremorzillaPrevBeamProgressField.setFloat(dummy, beamProgress);
                // Beam progress steps one unit per tick within 0 to 5. On the first firing tick it
                // becomes 1, so the sound below can start on that same tick.
                if (state.firing && beamProgress < 5.0F) beamProgress += 1.0F;
                if (!state.firing && beamProgress > 0.0F) beamProgress -= 1.0F;
                firingProgress = beamProgress;
                tremorzillaBeamProgressField.setFloat(dummy, beamProgress);

                float spikes = tremorzillaClientSpikesField.getFloat(dummy);
                tremorzillaPrevClientSpikesField.setFloat(dummy, spikes);
                tremorzillaClientSpikesField.setFloat(dummy,
                        net.minecraft.util.Mth.m_14121_(spikes, state.spikesDown, 0.1F));
            }
        } catch (Throwable ignored) {
        }
        // This runs after the yaw is settled, so the legs use this tick's body yaw.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());

        // Place the five tail parts on the chain stepped for this tick.
        placeTremorzillaTail(dummy, TremorzillaTailChain.step(player, state.tailRotors,
                tailAnim, state.animTick, chainBodyYaw,
                state.lastYawBeforeWhip));

        // Explosion particles scattered around the beam's end while firing.
        if (state.firing && state.beamEnd != null) {
            net.minecraft.util.RandomSource r = player.m_217043_();
            // Each axis is offset by (random − 0.5) × 3 around the beam end.
            net.minecraft.world.phys.Vec3 sprayVec = state.beamEnd.m_82520_((r.m_188501_() - 0.5F) * 3F, (r.m_188501_() - 0.5F) * 3F, (r.m_188501_() - 0.5F) * 3F);
            player.m_9236_().m_6485_(com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry.TREMORZILLA_EXPLOSION.get(), true, sprayVec.f_82479_, sprayVec.f_82480_, sprayVec.f_82481_, 0D, 0D, 0D);
        }

        // Start the beam sound once per firing: a loop sound for the local player, the
        // entity's world sound 16 for others. Clear it when firing stops.
        boolean local = player == net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // The flag stops the sound from restarting every tick. If beam progress could not be read,
        // it stays 0 and the sound never starts.
        if (state.firing && firingProgress > 0 && !state.beamSoundPlaying && dummy.m_6084_()) {
            if (local) {
                TremorzillaBeamLoopSound loop = TREMORZILLA_BEAM_SOUNDS.get(playerId);
                // A new loop is created and played only when none is stored or the stored one
                // fails this check. Otherwise the stored loop is kept.
                if (loop == null || loop.m_7801_()) {
                    loop = new TremorzillaBeamLoopSound(player);
                    TREMORZILLA_BEAM_SOUNDS.put(playerId, loop);
                    net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(loop);
                }
            } else {
                com.github.alexmodguy.alexscaves.AlexsCaves.PROXY.playWorldSound(dummy, (byte) 16);
            }
            state.beamSoundPlaying = true;
        }
        // Stopping clears both the entity's sound cache and the stored loop entry, so the next
        // firing starts afresh.
        if (!state.firing && state.beamSoundPlaying) {
            com.github.alexmodguy.alexscaves.AlexsCaves.PROXY.clearSoundCacheFor(dummy);
            TREMORZILLA_BEAM_SOUNDS.remove(playerId);
            state.beamSoundPlaying = false;
        }

        // Walking stomp particles when a foot comes down.
        if (player.m_20096_() && !player.m_20072_()) {
            float walk = dummy.f_267362_.m_267731_();
            // Foot-down particles need a walk speed above 0.5 and a player on ground and out of
            // water.
            if (walk > 0.5F && player.m_6084_()) {
                // cos(p·0.25 − 1) is near zero around p·0.25 − 1 = π/2, which is p ≈ 10.3. Within
                // |cos| < 0.1 a foot is taken as down. The sign of the sine picks the foot.
                float rotX = (float) Math.cos(dummy.f_267362_.m_267756_() * 0.25F - 1F);
                float rotYaw = (float) Math.sin(dummy.f_267362_.m_267756_() * 0.25F - 1F);
                if (Math.abs(rotX) < 0.1F) {
                    // Particle strength grows with walk speed: a speed of 0.6 gives 1.0.
                    spawnTremorzillaStompParticles(player, rotYaw > 0, 1.0F, 0.4F + dummy.f_267362_.m_267731_());
                }
            }
        }
    }

    /**
     * Moves the tail parts to the given centers (null entries are left in place) and
     * keeps their positions from before the move as their previous positions.
     */
    private static void placeTremorzillaTail(TremorzillaEntity dummy, net.minecraft.world.phys.Vec3[] offsets) {
        com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaPartEntity[] section = {
                dummy.tailPart1, dummy.tailPart2, dummy.tailPart3, dummy.tailPart4, dummy.tailPart5};
        // All old positions are captured before any part moves, so each previous position is the
        // pre-move spot and not a neighbour's new one.
        net.minecraft.world.phys.Vec3[] oldPositions = new net.minecraft.world.phys.Vec3[section.length];
        for (int s = 0; s < section.length; s++) {
            oldPositions[s] = new net.minecraft.world.phys.Vec3(section[s].m_20185_(), section[s].m_20186_(), section[s].m_20189_());
        }
        for (int s = 0; s < section.length; s++) {
            // The offsets array must hold at least five entries. A null entry leaves the part in
            // place, so its previous and current positions match.
            if (offsets[s] != null) section[s].setPosCenteredY(offsets[s]);
        }
        for (int s = 0; s < section.length; s++) {
            // Both sets of previous-position fields get the pre-move position, so rendering
            // interpolates from there to the new center.
            section[s].f_19854_ = oldPositions[s].f_82479_;
            section[s].f_19855_ = oldPositions[s].f_82480_;
            section[s].f_19856_ = oldPositions[s].f_82481_;
            section[s].f_19790_ = oldPositions[s].f_82479_;
            section[s].f_19791_ = oldPositions[s].f_82480_;
            section[s].f_19792_ = oldPositions[s].f_82481_;
        }
    }


   /**
    * Maps the synced Tremorzilla animation number 1 to 12 onto the entity's animation; 0 and any
    * other value give null, meaning no animation.
    */
   private static Animation tremorzillaAnimation(int anim) {
      return switch (anim) {
         case 1 -> TremorzillaEntity.ANIMATION_RIGHT_SCRATCH;
         case 2 -> TremorzillaEntity.ANIMATION_LEFT_SCRATCH;
         case 3 -> TremorzillaEntity.ANIMATION_RIGHT_STOMP;
         case 4 -> TremorzillaEntity.ANIMATION_LEFT_STOMP;
         case 5 -> TremorzillaEntity.ANIMATION_BITE;
         case 6 -> TremorzillaEntity.ANIMATION_RIGHT_TAIL;
         case 7 -> TremorzillaEntity.ANIMATION_LEFT_TAIL;
         case 8 -> TremorzillaEntity.ANIMATION_ROAR_1;
         case 9 -> TremorzillaEntity.ANIMATION_ROAR_2;
         case 10 -> TremorzillaEntity.ANIMATION_PREPARE_BREATH;
         case 11 -> TremorzillaEntity.ANIMATION_SPEAK;
         case 12 -> TremorzillaEntity.ANIMATION_CHEW;
         default -> null;
      };
   }

   /**
    * The stomp point lies 2.2 blocks to the left or right and `forwards` blocks ahead, rotated by
    * the body yaw, so the dust lands beside the matching foot.
    */
   private static void spawnTremorzillaStompParticles(Player player, boolean left,
                                                      float size, float forwards) {
      Level level = player.m_9236_();
      RandomSource random = player.m_217043_();
      float particleRadius = 0.3F + size;
      float kaijuYaw = TremorzillaBodyYaw.advance(player, isTremorzillaFiring(player.m_20148_()));
      Vec3 center =
         player.m_20182_().m_82549_(new Vec3(left ? 2.2F : -2.2F, 0.0, forwards).m_82524_(-kaijuYaw * (float) (Math.PI / 180.0)));
      // Each call makes 4 passes of 10 to 19 attempts. A particle spawns only where the ground
      // block below passes the state check.
      for (int i = 0; i < 4; i++) {
         for (int j = 0; j < 10 + random.m_188503_(10); j++) {
            double motionX = random.m_188583_() * 0.07;
            double motionY = 0.07 + random.m_188583_() * 0.07;
            double motionZ = random.m_188583_() * 0.07;
            // Adding j in radians steps each attempt about 57 degrees around the ring, with radius
            // 0.3 + size.
            float angle = (float) (Math.PI / 180.0) * kaijuYaw + j;
            double extraX = particleRadius * Mth.m_14031_((float) (Math.PI + angle));
            double extraY = 1.0;
            double extraZ = particleRadius * Mth.m_14089_(angle);
            Vec3 groundedVec = ACMath.getGroundBelowPosition(level,
               new Vec3(Mth.m_14107_(center.f_82479_ + extraX), Mth.m_14107_(center.f_82480_ + extraY) - 1, Mth.m_14107_(center.f_82481_ + extraZ)));
            BlockPos ground = BlockPos.m_274446_(groundedVec.m_82492_(0.0, 0.5, 0.0));
            BlockState blockState = level.m_8055_(ground);
            if (blockState.m_280296_()) {
               level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, blockState), true, center.f_82479_ + extraX,
                  ground.m_123342_() + extraY, center.f_82481_ + extraZ, motionX, motionY, motionZ);
            }
         }
      }
   }

   /**
    * Per-player Luxtructosaurus animation state. anim 0 means none, and animTick counts ticks
    * since that animation started.
    */
   public static final class LuxtructosaurusState {

      public int anim;

      public int animTick;

      public boolean enraged;

      public Vec3 jumpTarget;

      public float lastYawBeforeWhip;

      public boolean whipYawCaptured;

      final SauropodStride stride = new SauropodStride();
   }

   private static final Map<UUID, LuxtructosaurusState> LUXTRUCTOSAURUS_STATES = new ConcurrentHashMap<>();



   /**
    * A pulse of 0 carries no new animation, so only the enraged flag changes. Any nonzero pulse
    * restarts at tick 0, even if it is the same animation.
    */
   public static void setLuxtructosaurusState(UUID player, int animPulse, boolean enraged, @Nullable Vec3 jumpTarget) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.computeIfAbsent(player, id -> new LuxtructosaurusState());
      if (animPulse != 0) {
         state.anim = animPulse;
         state.animTick = 0;
         state.whipYawCaptured = false;
         // The jump target is replaced only on pulse 8. It is cleared when the animation ends.
         if (animPulse == 8) {
            state.jumpTarget = jumpTarget;
         }
      }
      state.enraged = enraged;
   }

   public static boolean isLuxtructosaurusRooted(UUID player) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.get(player);
      // Rooted covers anims 1, 2, 3, 4, 5, 7 and also 10.
      return state != null && (isLuxtructosaurusAttackAnim(state.anim) || state.anim == 10);
   }

   private static boolean isLuxtructosaurusAttackAnim(int anim) {
      return anim == 1 || isLuxtructosaurusSteeringAnim(anim);
   }

   public static boolean isLuxtructosaurusJumping(UUID player) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.get(player);
      return state != null && state.anim == 8;
   }

   public static boolean isLuxtructosaurusWhipping(UUID player) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.get(player);
      return state != null && (state.anim == 4 || state.anim == 5);
   }

   public static boolean isLuxtructosaurusTurningFast(UUID player) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.get(player);
      return state != null && isLuxtructosaurusSteeringAnim(state.anim);
   }

   /**
    * Anims 2, 3, 4, 5 and 7 also drive the dummy's turningFast flag.
    */
   private static boolean isLuxtructosaurusSteeringAnim(int anim) {
      return anim == 7 || anim == 2 || anim == 3 || anim == 4 || anim == 5;
   }

   @Nullable
   public static LuxtructosaurusState getLuxtructosaurusJump(UUID player) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.get(player);
      return state != null && state.anim == 8 ? state : null;
   }

   private static boolean sauropodFieldsResolved;

   private static Field luxtructosaurusEnragedProgressField;

   private static Field luxtructosaurusPrevEnragedProgressField;

   private static Field sauropodWalkAnimPositionField;

   private static Field sauropodPrevWalkAnimPositionField;

   private static Field sauropodWalkAnimSpeedField;

   private static Field sauropodPrevWalkAnimSpeedField;

   private static Field sauropodLegBackAmountField;

   private static Field sauropodPrevLegBackAmountField;

   private static Field sauropodRaiseArmsAmountField;

   private static Field sauropodPrevRaiseArmsAmountField;

   private static EntityDataAccessor<Boolean> luxtructosaurusEnragedAccessor;

   // Looks up the private animation state of the Alex's Caves entities once; on failure the poses degrade.
   private static void resolveSauropodFields() {
      if (sauropodFieldsResolved) {
         return;
      }
      // The flag is set before the lookup, so a failed lookup is not retried and warned about
      // every tick.
      sauropodFieldsResolved = true;
      try {
         Class<?> lux = LuxtructosaurusEntity.class;
         Class<?> base = SauropodBaseEntity.class;
         luxtructosaurusEnragedProgressField = lux.getDeclaredField("enragedProgress");
         luxtructosaurusPrevEnragedProgressField = lux.getDeclaredField("prevEnragedProgress");
         sauropodWalkAnimPositionField = base.getDeclaredField("walkAnimPosition");
         sauropodPrevWalkAnimPositionField = base.getDeclaredField("prevWalkAnimPosition");
         sauropodWalkAnimSpeedField = base.getDeclaredField("walkAnimSpeed");
         sauropodPrevWalkAnimSpeedField = base.getDeclaredField("prevWalkAnimSpeed");
         sauropodLegBackAmountField = base.getDeclaredField("legBackAmount");
         sauropodPrevLegBackAmountField = base.getDeclaredField("prevLegBackAmount");
         sauropodRaiseArmsAmountField = base.getDeclaredField("raiseArmsAmount");
         sauropodPrevRaiseArmsAmountField = base.getDeclaredField("prevRaiseArmsAmount");
         sauropodLastYawBeforeWhipField = base.getDeclaredField("lastYawBeforeWhip");
         sauropodTickMultipartMethod = base.getDeclaredMethod("tickMultipart");
         for (AccessibleObject f : new AccessibleObject[] {
               luxtructosaurusEnragedProgressField, luxtructosaurusPrevEnragedProgressField,
               sauropodWalkAnimPositionField, sauropodPrevWalkAnimPositionField, sauropodWalkAnimSpeedField,
               sauropodPrevWalkAnimSpeedField, sauropodLegBackAmountField, sauropodPrevLegBackAmountField,
               sauropodRaiseArmsAmountField, sauropodPrevRaiseArmsAmountField, sauropodLastYawBeforeWhipField,
               sauropodTickMultipartMethod }) {
            f.setAccessible(true);
         }
         Field enraged = lux.getDeclaredField("ENRAGED");
         enraged.setAccessible(true);
         luxtructosaurusEnragedAccessor = (EntityDataAccessor<Boolean>) enraged.get(null);
      } catch (Throwable t) {
         // These three are nulled so that the guarded enraged, accessor and multipart steps are
         // skipped after a failure.
         luxtructosaurusEnragedProgressField = null;
         sauropodTickMultipartMethod = null;
         luxtructosaurusEnragedAccessor = null;
         AlexsCavesMorph.LOGGER.warn(
            "Could not access Luxtructosaurus animation fields; the boss poses are degraded.", t);
      }
   }

   /**
    * Drives the dummy entity from the synced state once per tick. The order matters: animation
    * first, then yaw, reflective fields, legs, multipart and particles.
    */
   public static void updateLuxtructosaurusState(LuxtructosaurusEntity dummy, Player player, UUID id) {
      LuxtructosaurusState state = LUXTRUCTOSAURUS_STATES.computeIfAbsent(id, key -> new LuxtructosaurusState());
      resolveSauropodFields();
      Animation animation = luxtructosaurusAnimation(state.anim);
      if (animation == null) {
         if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
         }
      } else {
         dummy.setAnimation(animation);
         // The dummy gets the tick before the increment, so the first frame plays tick 0.
         dummy.setAnimationTick(state.animTick);
         state.animTick++;
         // A tick equal to the duration still plays. After it, everything resets so the next pulse
         // starts clean.
         if (state.animTick > animation.getDuration()) {
            state.anim = 0;
            state.animTick = 0;
            state.whipYawCaptured = false;
            state.jumpTarget = null;
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
         }
      }
      boolean whipAnim = state.anim == 4 || state.anim == 5;
      if (whipAnim) {
         // The body yaw is captured once per whip, so the swing is measured from where it began
         // and not from the turning yaw.
         if (!state.whipYawCaptured) {
            state.whipYawCaptured = true;
            state.lastYawBeforeWhip = dummy.f_20883_;
         }
         // Anim 5 swings the opposite way to anim 4.
         float negative = state.anim == 5 ? -1.0F : 1.0F;
         float target = 0.0F;
         // The swing target grows from 0 at tick 10, reaching 230 degrees at tick 40. For example,
         // tick 25 gives 15 / 30 * 230 = 115. It is cut off at tick 30, at about 153 degrees.
         if (state.animTick > 10) {
            target = (state.animTick - 10) / 30.0F * 230.0F;
         }
         // After tick 30 the body heads back to the captured yaw, with 15 in place of 90 as the
         // third argument.
         if (state.animTick > 30) {
            dummy.f_20883_ = Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip, 15.0F);
         } else {
            dummy.f_20883_ =
               Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip + negative * target, 90.0F);
         }
      }
      dummy.turningFast = isLuxtructosaurusSteeringAnim(state.anim);
      if (luxtructosaurusEnragedAccessor != null) {
         dummy.m_20088_().m_135381_(luxtructosaurusEnragedAccessor, state.enraged);
      }
      try {
         if (luxtructosaurusEnragedProgressField != null) {
            float progress = luxtructosaurusEnragedProgressField.getFloat(dummy);
            // The previous value is written before the change, so it stays one tick behind for
            // interpolation.
            luxtructosaurusPrevEnragedProgressField.setFloat(dummy, progress);
            // Progress moves by 1 per tick within 0 to 20. A full rage fade-in or fade-out takes
            // 20 ticks.
            if (state.enraged && progress < 20.0F) {
               progress += 1.0F;
            }
            if (!state.enraged && progress > 0.0F) {
               progress -= 1.0F;
            }
            luxtructosaurusEnragedProgressField.setFloat(dummy, progress);
         }
         if (sauropodLastYawBeforeWhipField != null) {
            // During a whip the entity keeps the captured yaw. Otherwise the field follows the
            // current body yaw.
            sauropodLastYawBeforeWhipField.setFloat(dummy,
               state.whipYawCaptured ? state.lastYawBeforeWhip : dummy.f_20883_);
         }
         tickSauropodWalkClock(dummy, player, whipAnim, state.stride);
         tickSauropodRamps(dummy);
      } catch (Throwable ignored) {
      }
      dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());
      if (sauropodTickMultipartMethod != null) {
         try {
            sauropodTickMultipartMethod.invoke(dummy);
         } catch (Throwable ignored) {
         }
      }
      spawnLuxtructosaurusParticles(dummy, player, state);
   }

   private static void tickSauropodWalkClock(SauropodBaseEntity dummy, Player player, boolean whipAnim,
                                             SauropodStride stride) throws IllegalAccessException {
      if (sauropodWalkAnimPositionField == null) {
         return;
      }
      // Speed here includes vertical movement. The gait uses only horizontal movement, with a
      // 0.003 threshold.
      double dx = player.m_20185_() - player.f_19790_;
      double dz = player.m_20189_() - player.f_19792_;
      double dy = player.m_20186_() - player.f_19791_;
      float speed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
      UUID id = player.m_20148_();
      SauropodGait.advanceObserved(player, whipAnim, Math.sqrt(dx * dx + dz * dz) > 0.003);
      boolean legsMoving = SauropodGait.areLegsMoving(id);
      float slamProgress = SauropodGait.slamAt(SauropodGait.prevPosition(id), 0.666F);
      sauropodPrevWalkAnimPositionField.setFloat(dummy, SauropodGait.prevPosition(id));
      sauropodPrevWalkAnimSpeedField.setFloat(dummy, SauropodGait.prevSpeed(id));
      sauropodWalkAnimPositionField.setFloat(dummy, SauropodGait.position(id));
      sauropodWalkAnimSpeedField.setFloat(dummy, SauropodGait.speed(id));
      // While the slam phase is below 0.65 the stride origin follows the player, so stompDist
      // stays 0. After that the origin freezes and the distance grows.
      if (slamProgress < 0.65F) {
         stride.lastStompX = player.m_20185_();
         stride.lastStompZ = player.m_20189_();
      }
      double stompX = player.m_20185_() - stride.lastStompX;
      double stompZ = player.m_20189_() - stride.lastStompZ;
      float stompDist = Mth.m_14116_((float) (stompX * stompX + stompZ * stompZ));
      // Standing still or idle legs pull the leg-back amount toward 0.
      if (speed <= 0.003F || !legsMoving) {
         stompDist = 0.0F;
      }
      float legBack = sauropodLegBackAmountField.getFloat(dummy);
      sauropodPrevLegBackAmountField.setFloat(dummy, legBack);
      // The result is kept within -1 to 1.
      sauropodLegBackAmountField.setFloat(dummy, Mth.m_14036_(Mth.m_14121_(legBack, stompDist, speed), -1.0F, 1.0F));
      // Horizontal speed times 4, capped at 1. For example, 0.1 blocks per tick gives 0.4, and
      // 0.25 or more gives 1.
      dummy.f_267362_.m_267566_(Math.min(1.0F, (float) Math.sqrt(dx * dx + dz * dz) * 4.0F), 0.4F);
   }

   private static void tickSauropodRamps(SauropodBaseEntity dummy) throws IllegalAccessException {
      if (sauropodRaiseArmsAmountField == null) {
         return;
      }
      float raiseArms = sauropodRaiseArmsAmountField.getFloat(dummy);
      sauropodPrevRaiseArmsAmountField.setFloat(dummy, raiseArms);
      // raiseArms steps by 1 per tick within 0 to 5, with the previous value kept one tick behind.
      if (dummy.shouldRaiseArms() && raiseArms < 5.0F) {
         raiseArms += 1.0F;
      }
      if (!dummy.shouldRaiseArms() && raiseArms > 0.0F) {
         raiseArms -= 1.0F;
      }
      sauropodRaiseArmsAmountField.setFloat(dummy, raiseArms);
   }

   private static void spawnLuxtructosaurusParticles(LuxtructosaurusEntity dummy, Player player,
                                                     LuxtructosaurusState state) {
      Level level = player.m_9236_();
      RandomSource random = player.m_217043_();
      // No effects are spawned for a dead player.
      if (!player.m_6084_()) {
         return;
      }
      // During anim 10, ticks 100 to 110 inclusive each emit 50 ash particles. No other particles
      // spawn that tick.
      if (state.anim == 10 && state.animTick >= 100 && state.animTick <= 110) {
         for (int i = 0; i < 50; i++) {
            level.m_6485_(ACParticleRegistry.LUXTRUCTOSAURUS_ASH.get(), true,
               player.m_20185_(), player.m_20186_(), player.m_20189_(), dummy.m_19879_(), 0.0, 0.0);
         }
         return;
      }
      int anim = state.anim;
      int tick = state.animTick;
      if (state.enraged) {
         // While enraged, spit appears on about one tick in 8.
         if (random.m_188503_(8) == 0) {
            Vec3 mouth = LuxtructosaurusRenderer.getMouthPositionFor(dummy.m_19879_());
            // The mouth position can be null, so that tick's spit is skipped.
            if (mouth != null) {
               Vec3 inMouthOffset =
                  new Vec3(random.m_188499_() ? 0.7F : -0.7F, 0.0, random.m_188501_() * 1.0F - 0.25F);
               Vec3 translate =
                  mouth.m_82549_(inMouthOffset)
                     .m_82524_((float) (Math.PI - dummy.f_20883_ * (float) (Math.PI / 180.0)));
               level.m_7106_(ACParticleRegistry.LUXTRUCTOSAURUS_SPIT.get(), dummy.m_20185_() + translate.f_82479_,
                  dummy.m_20186_() + translate.f_82480_, dummy.m_20189_() + translate.f_82481_, -1.0, 0.0, 0.0);
            }
         }
         // The tail flames follow the summed pitch and yaw of the three tail parts, plus the body
         // yaw.
         if (anim == 4 || anim == 5) {
            float tailPitch =
               dummy.tailPart1.calculateAnimationAngle(1.0F, true)
                  + dummy.tailPart2.calculateAnimationAngle(1.0F, true)
                  + dummy.tailPart3.calculateAnimationAngle(1.0F, true);
            float tailYaw =
               dummy.f_20883_
                  + dummy.tailPart1.calculateAnimationAngle(1.0F, false)
                  + dummy.tailPart2.calculateAnimationAngle(1.0F, false)
                  + dummy.tailPart3.calculateAnimationAngle(1.0F, false);
            Vec3 tailOffset =
               rotateLuxtructosaurusOffset(
                  new Vec3(
                     (random.m_188501_() - 0.5F) * 0.1F,
                     0.5F + (random.m_188501_() - 0.5F) * 0.2F,
                     -2.0F + (random.m_188501_() - 0.5F) * 2.0F
                  ),
                  tailPitch,
                  tailYaw
               );
            Vec3 tailCenter = dummy.tailPart3.centeredPosition().m_82549_(tailOffset);
            level.m_7106_(ACParticleRegistry.TEPHRA_FLAME.get(), tailCenter.f_82479_, tailCenter.f_82480_, tailCenter.f_82481_,
               (random.m_188501_() - 0.5F) * 0.1F, random.m_188501_() * 0.1F, (random.m_188501_() - 0.5F) * 0.1F);
         }
      }
      // During anim 7, ticks 11 to 69 each emit 7 flames fanned at 10-degree steps, from -30 to
      // +30 around the reversed neck direction.
      if (anim == 7 && tick > 10 && tick < 70) {
         Vec3 headPos =
            dummy.headPart
               .centeredPosition()
               .m_82520_(
                  (random.m_188501_() - 0.5F) * 0.1F,
                  (random.m_188501_() - 0.5F) * 0.1F,
                  (random.m_188501_() - 0.5F) * 0.1F
               );
         float flameRot =
            dummy.f_20883_
               + (
                  dummy.neckPart1.calculateAnimationAngle(1.0F, false)
                     + dummy.neckPart2.calculateAnimationAngle(1.0F, false)
                     + dummy.neckPart3.calculateAnimationAngle(1.0F, false)
               ) / 3.0F;
         for (int i = -3; i <= 3; i++) {
            Vec3 flameDelta =
               rotateLuxtructosaurusOffset(
                  new Vec3(0.0, random.m_188501_() * 0.2F - 0.1F, random.m_188501_() * 0.5F + 0.5F),
                  (random.m_188501_() - 0.5F) * 5.0F,
                  180.0F + flameRot + i * 10
               );
            level.m_7106_(ACParticleRegistry.TEPHRA_FLAME.get(), headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, flameDelta.f_82479_,
               flameDelta.f_82480_, flameDelta.f_82481_);
         }
      }
      // Nostril smoke appears every 60 ticks of the player's tick count, except during anim 6.
      if (player.f_19797_ % 60 == 0 && anim != 6) {
         Vec3 headCenter = dummy.headPart.centeredPosition();
         Vec3 nostrilRightDelta = rotateLuxtructosaurusOffset(new Vec3(-0.25, 0.5, 0.75), dummy.m_146909_(), dummy.f_20885_);
         Vec3 nostrilLeftDelta = rotateLuxtructosaurusOffset(new Vec3(0.25, 0.5, 0.75), dummy.m_146909_(), dummy.f_20885_);
         Vec3 nostrilRight = headCenter.m_82549_(nostrilRightDelta);
         Vec3 nostrilLeft = headCenter.m_82549_(nostrilLeftDelta);
         SimpleParticleType smoke = ACParticleRegistry.TEPHRA_SMALL.get();
         // Each puff moves outward along its nostril offset at one tenth of its length.
         Vec3 rightPuff = nostrilRightDelta.m_82490_(0.1F);
         Vec3 leftPuff = nostrilLeftDelta.m_82490_(0.1F);
         level.m_7106_(smoke, nostrilRight.f_82479_, nostrilRight.f_82480_, nostrilRight.f_82481_, rightPuff.f_82479_, rightPuff.f_82480_, rightPuff.f_82481_);
         level.m_7106_(smoke, nostrilLeft.f_82479_, nostrilLeft.f_82480_, nostrilLeft.f_82481_, leftPuff.f_82479_, leftPuff.f_82480_, leftPuff.f_82481_);
      }
   }

   /**
    * Pitch is applied before yaw. Both are negated and converted from degrees to radians, and
    * swapping the order would move the offsets.
    */
   private static Vec3 rotateLuxtructosaurusOffset(Vec3 offset, float xRot, float yRot) {
      return offset.m_82496_(-xRot * (float) (Math.PI / 180.0)).m_82524_(-yRot * (float) (Math.PI / 180.0));
   }


    // Maps a synced animation id to the sauropod animation; unknown ids give null.
    private static Animation luxtructosaurusAnimation(int anim) {
        return switch (anim) {
            case 1 -> SauropodBaseEntity.ANIMATION_STOMP;
            case 2 -> SauropodBaseEntity.ANIMATION_LEFT_KICK;
            case 3 -> SauropodBaseEntity.ANIMATION_RIGHT_KICK;
            case 4 -> SauropodBaseEntity.ANIMATION_LEFT_WHIP;
            case 5 -> SauropodBaseEntity.ANIMATION_RIGHT_WHIP;
            case 6 -> SauropodBaseEntity.ANIMATION_ROAR;
            case 7 -> SauropodBaseEntity.ANIMATION_SPEW_FLAMES;
            case 8 -> SauropodBaseEntity.ANIMATION_JUMP;
            case 9 -> SauropodBaseEntity.ANIMATION_SPEAK;
            case 10 -> SauropodBaseEntity.ANIMATION_EPIC_DEATH;
            default -> null;
        };
    }

    public static final class SubterranodonState {
        public int attackTick;
        public boolean flying;
        public float meter = 1.0f;
        public float flyProgress;
        public float prevFlyProgress;
        public float flapAmount;
        public float prevFlapAmount;
        public float attackProgress;
        public float prevAttackProgress;
        public float hoverProgress;
        public float prevHoverProgress;
        public float flightPitch;
        public float prevFlightPitch;
        public float flightRoll;
        public float prevFlightRoll;
        public float tailYaw;
        public float prevTailYaw;
        public boolean tailYawSeeded;
    }

    private static final Map<UUID, SubterranodonState> SUBTERRANODON_STATES = new ConcurrentHashMap<>();
    private static final int SUBTERRANODON_ATTACK_TICKS = 7;
    private static final float SUBTERRANODON_RAMP_MAX = 5.0f;
    private static final double SUBTERRANODON_SINK_THRESHOLD = 0.02D;
    private static Field subterranodonFlyProgressField;
    private static Field subterranodonPrevFlyProgressField;
    private static Field subterranodonHoverProgressField;
    private static Field subterranodonPrevHoverProgressField;
    private static Field subterranodonFlapAmountField;
    private static Field subterranodonPrevFlapAmountField;
    private static Field subterranodonFlightPitchField;
    private static Field subterranodonPrevFlightPitchField;
    private static Field subterranodonFlightRollField;
    private static Field subterranodonPrevFlightRollField;
    private static Field subterranodonTailYawField;
    private static Field subterranodonPrevTailYawField;
    private static boolean subterranodonFieldsResolved;
    /**
     * A pulse restarts the attack countdown, so a second pulse inside the 7-tick window extends
     * the attack. Flying and meter are simply overwritten.
     */
    public static void setSubterranodonState(UUID player, boolean attackPulse, boolean flying, float meter) {
        SubterranodonState state = SUBTERRANODON_STATES.computeIfAbsent(player, id -> new SubterranodonState());
        if (attackPulse) {
            state.attackTick = SUBTERRANODON_ATTACK_TICKS;
        }
        state.flying = flying;
        state.meter = meter;
    }

    public static boolean isSubterranodonFlying(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state != null && state.flying;
    }

    /**
     * With no state yet this returns a full meter of 1.0, matching the field's default.
     */
    public static float getSubterranodonMeter(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state == null ? 1.0f : state.meter;
    }

    /**
     * Both progress values ramp between 0 and 5, so the result runs from 0 to 1. For example,
     * flyProgress 5 and hoverProgress 2 give 0.6. A hover that is further along than flight is
     * clamped to 0.
     */
    public static float getSubterranodonFlight(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state == null ? 0.0f : Math.max(0.0f, (state.flyProgress - state.hoverProgress) * 0.2f);
    }

    /**
     * Call once per tick. The prev* values are copied before anything advances, so each pair holds
     * this tick and the tick before.
     */
    public static void updateSubterranodonState(SubterranodonEntity dummy, Player player, UUID id) {
        SubterranodonState state = SUBTERRANODON_STATES.computeIfAbsent(id, key -> new SubterranodonState());
        resolveSubterranodonFields();
        dummy.setFlying(state.flying);
        SubterranodonRide talons = SUBTERRANODON_RIDES.get(id);
        // A ride entry decides hovering. Without one, hovering is inferred only while flying, from
        // the thresholds on the player's motion below.
        boolean hovering = talons != null
                ? talons.hovering
                : state.flying && player.m_20184_().f_82480_ > -0.05D && player.m_20184_().m_165925_() < 0.01D;
        dummy.setHovering(hovering);
        state.prevFlyProgress = state.flyProgress;
        state.prevHoverProgress = state.hoverProgress;
        state.prevFlapAmount = state.flapAmount;
        state.prevAttackProgress = state.attackProgress;
        state.prevFlightPitch = state.flightPitch;
        state.prevFlightRoll = state.flightRoll;
        state.prevTailYaw = state.tailYaw;
        // The progress values move by 1 per call, clamped to the range 0 to 5. A full transition
        // therefore takes 5 ticks.
        if (state.flying && state.flyProgress < SUBTERRANODON_RAMP_MAX) {
            state.flyProgress += 1.0f;
        } else if (!state.flying && state.flyProgress > 0.0f) {
            state.flyProgress -= 1.0f;
        }
        if (hovering && state.hoverProgress < SUBTERRANODON_RAMP_MAX) {
            state.hoverProgress += 1.0f;
        } else if (!hovering && state.hoverProgress > 0.0f) {
            state.hoverProgress -= 1.0f;
        }
        // The vertical movement between the two position values read here. It drives both the wing
        // beat and the flight pitch.
        double yMov = player.m_20186_() - player.f_19791_;
        // The wings keep beating while flying as long as the sink per tick stays under 0.02.
        boolean beating = hovering || yMov > 0.0D || (state.flying && yMov > -SUBTERRANODON_SINK_THRESHOLD) || talons != null;
        if (beating) {
            if (state.flapAmount < SUBTERRANODON_RAMP_MAX) {
                state.flapAmount += 1.0f;
            }
        } else if (state.flapAmount > 0.0f) {
            // Wings fold at half the rate they open, so going from 5 to 0 takes 10 ticks.
            state.flapAmount -= 0.5f;
        }
        // attackTick counts down 7 ticks. attackProgress climbs to 5 within the first 5, holds
        // there, and falls back once the countdown ends.
        if (state.attackTick > 0) {
            state.attackTick--;
            if (state.attackProgress < SUBTERRANODON_RAMP_MAX) {
                state.attackProgress += 1.0f;
            }
        } else if (state.attackProgress > 0.0f) {
            state.attackProgress -= 1.0f;
        }
        // This must run after the prev* copies above, or the rotation values would have no
        // previous value to interpolate from.
        tickSubterranodonRotation(dummy, state, yMov);
        dummy.attackProgress = state.attackProgress;
        dummy.prevAttackProgress = state.prevAttackProgress;
        setFloatField(subterranodonFlyProgressField, dummy, state.flyProgress);
        setFloatField(subterranodonPrevFlyProgressField, dummy, state.prevFlyProgress);
        setFloatField(subterranodonHoverProgressField, dummy, state.hoverProgress);
        setFloatField(subterranodonPrevHoverProgressField, dummy, state.prevHoverProgress);
        setFloatField(subterranodonFlapAmountField, dummy, state.flapAmount);
        setFloatField(subterranodonPrevFlapAmountField, dummy, state.prevFlapAmount);
        setFloatField(subterranodonFlightPitchField, dummy, state.flightPitch);
        setFloatField(subterranodonPrevFlightPitchField, dummy, state.prevFlightPitch);
        setFloatField(subterranodonFlightRollField, dummy, state.flightRoll);
        setFloatField(subterranodonPrevFlightRollField, dummy, state.prevFlightRoll);
        setFloatField(subterranodonTailYawField, dummy, state.tailYaw);
        setFloatField(subterranodonPrevTailYawField, dummy, state.prevTailYaw);
    }

    private static void tickSubterranodonRotation(SubterranodonEntity dummy, SubterranodonState state, double yMov) {
        float bodyYaw = dummy.f_20883_;
        // On the first call the tail is seeded from the body yaw, so it does not swing in from 0.
        if (!state.tailYawSeeded) {
            state.tailYawSeeded = true;
            state.tailYaw = bodyYaw;
            state.prevTailYaw = bodyYaw;
        }
        // -57.29578 converts radians to degrees, and the negation pitches the nose up while
        // rising. For example, yMov 0.5 gives -28.6, and values are capped at ±57.3 by the clamp
        // to ±1.
        float pitchTarget = Mth.m_14036_((float) yMov, -1.0f, 1.0f) * -57.29578f;
        state.flightPitch = Mth.m_14148_(state.flightPitch, pitchTarget, 10.0f);
        // Body yaw change wrapped into the -180 to 180 range. Differences within ±1 degree count
        // as no turn.
        float yawDelta = Mth.m_14177_(dummy.f_20884_ - bodyYaw);
        boolean banking = false;
        // While turning in flight, roll builds by 10 per tick. Six ticks of turning reach the ±60
        // cap.
        if (state.flying && yawDelta > 1.0f) {
            state.flightRoll += 10.0f;
            banking = true;
        }
        if (state.flying && yawDelta < -1.0f) {
            state.flightRoll -= 10.0f;
            banking = true;
        }
        // With no turn, roll falls back toward 0 by 5 per tick and never crosses past 0.
        if (!banking) {
            if (state.flightRoll > 0.0f) {
                state.flightRoll = Math.max(state.flightRoll - 5.0f, 0.0f);
            }
            if (state.flightRoll < 0.0f) {
                state.flightRoll = Math.min(state.flightRoll + 5.0f, 0.0f);
            }
        }
        state.flightRoll = Mth.m_14036_(state.flightRoll, -60.0f, 60.0f);
        state.tailYaw = Mth.m_14148_(state.tailYaw, bodyYaw, 8.0f);
    }

    private static void resolveSubterranodonFields() {
        // The flag is set before any lookup, so resolution runs only once, even if a lookup fails.
        if (subterranodonFieldsResolved) return;
        subterranodonFieldsResolved = true;
        Class<?> type = SubterranodonEntity.class;
        subterranodonFlyProgressField = privateField(type, "flyProgress");
        subterranodonPrevFlyProgressField = privateField(type, "prevFlyProgress");
        subterranodonHoverProgressField = privateField(type, "hoverProgress");
        subterranodonPrevHoverProgressField = privateField(type, "prevHoverProgress");
        subterranodonFlapAmountField = privateField(type, "flapAmount");
        subterranodonPrevFlapAmountField = privateField(type, "prevFlapAmount");
        subterranodonFlightPitchField = privateField(type, "flightPitch");
        subterranodonPrevFlightPitchField = privateField(type, "prevFlightPitch");
        subterranodonFlightRollField = privateField(type, "flightRoll");
        subterranodonPrevFlightRollField = privateField(type, "prevFlightRoll");
        subterranodonTailYawField = privateField(type, "tailYaw");
        subterranodonPrevTailYawField = privateField(type, "prevTailYaw");
    }

    public static final class TrilocarisState {
        public int biteTick;
        public boolean crawling;
        public float groundProgress;
        public float prevGroundProgress;
        public float biteProgress;
        public float prevBiteProgress;
    }

    private static final Map<UUID, TrilocarisState> TRILOCARIS_STATES = new ConcurrentHashMap<>();
    private static final int TRILOCARIS_BITE_TICKS = 5;
    private static final float TRILOCARIS_RAMP_MAX = 5.0f;
    private static Field trilocarisGroundProgressField;
    private static Field trilocarisPrevGroundProgressField;
    private static Field trilocarisBiteProgressField;
    private static Field trilocarisPrevBiteProgressField;
    private static boolean trilocarisFieldsResolved;
    /**
     * A pulse restarts the 5-tick bite countdown. The crawling flag is overwritten.
     */
    public static void setTrilocarisState(UUID player, boolean bitePulse, boolean crawling) {
        TrilocarisState state = TRILOCARIS_STATES.computeIfAbsent(player, id -> new TrilocarisState());
        if (bitePulse) {
            state.biteTick = TRILOCARIS_BITE_TICKS;
        }
        state.crawling = crawling;
    }

    public static boolean isTrilocarisCrawling(UUID player) {
        TrilocarisState state = TRILOCARIS_STATES.get(player);
        return state != null && state.crawling;
    }

    /**
     * Call once per tick. The prev* values are copied before advancing.
     */
    public static void updateTrilocarisState(TrilocarisEntity dummy, Player player, UUID id) {
        TrilocarisState state = TRILOCARIS_STATES.computeIfAbsent(id, key -> new TrilocarisState());
        resolveTrilocarisFields();
        dummy.crawling = state.crawling;
        state.prevGroundProgress = state.groundProgress;
        state.prevBiteProgress = state.biteProgress;
        // Crawling counts as grounded even while the player is off the ground.
        boolean down = player.m_20096_() || state.crawling;
        if (down && state.groundProgress < TRILOCARIS_RAMP_MAX) {
            state.groundProgress += 1.0f;
        } else if (!down && state.groundProgress > 0.0f) {
            state.groundProgress -= 1.0f;
        }
        // biteProgress climbs to 5 during the 5-tick countdown, then falls back by 1 per tick.
        if (state.biteTick > 0) {
            state.biteTick--;
            if (state.biteProgress < TRILOCARIS_RAMP_MAX) {
                state.biteProgress += 1.0f;
            }
        } else if (state.biteProgress > 0.0f) {
            state.biteProgress -= 1.0f;
        }
        setFloatField(trilocarisGroundProgressField, dummy, state.groundProgress);
        setFloatField(trilocarisPrevGroundProgressField, dummy, state.prevGroundProgress);
        setFloatField(trilocarisBiteProgressField, dummy, state.biteProgress);
        setFloatField(trilocarisPrevBiteProgressField, dummy, state.prevBiteProgress);
    }

    private static void resolveTrilocarisFields() {
        // The flag is set before any lookup, so resolution runs only once.
        if (trilocarisFieldsResolved) return;
        trilocarisFieldsResolved = true;
        Class<?> type = TrilocarisEntity.class;
        trilocarisGroundProgressField = privateField(type, "groundProgress");
        trilocarisPrevGroundProgressField = privateField(type, "prevGroundProgress");
        trilocarisBiteProgressField = privateField(type, "biteProgress");
        trilocarisPrevBiteProgressField = privateField(type, "prevBiteProgress");
    }

    public static final class GoldenFrogState {
        public int pose;
    }

    private static final Map<UUID, GoldenFrogState> GOLDEN_FROG_STATES = new ConcurrentHashMap<>();
    /**
     * Pose codes: 1 tongue, 2 long jump, 3 croak. Any other value is treated as standing.
     */
    public static void setGoldenFrogState(UUID player, int pose) {
        GOLDEN_FROG_STATES.computeIfAbsent(player, id -> new GoldenFrogState()).pose = pose;
    }

    public static boolean isGoldenFrogLeaping(UUID player) {
        GoldenFrogState state = GOLDEN_FROG_STATES.get(player);
        // Only pose code 2 counts as leaping.
        return state != null && state.pose == 2;
    }

    public static void updateGoldenFrogState(Frog dummy, Player player, UUID id) {
        GoldenFrogState state = GOLDEN_FROG_STATES.computeIfAbsent(id, key -> new GoldenFrogState());
        dummy.m_28464_(ACFrogRegistry.PRIMORDIAL.get());
        // The dummy's tick count is copied from the player so tick-based animation follows the
        // player's clock.
        dummy.f_19797_ = player.f_19797_;
        Pose pose = switch (state.pose) {
            case 1 -> Pose.USING_TONGUE;
            case 2 -> Pose.LONG_JUMPING;
            case 3 -> Pose.CROAKING;
            default -> Pose.STANDING;
        };
        // The pose is written only when it differs from the current one.
        if (dummy.m_20089_() != pose) {
            dummy.m_20124_(pose);
        }
        dummy.f_218464_.m_246184_(player.m_20072_() && !dummy.f_267362_.m_267780_(), dummy.f_19797_);
    }

    public static final class VallumraptorState {
        public int anim;
        public int animTick;
        public boolean leaping;
        public boolean relaxed;
        public float runProgress;
        public float prevRunProgress;
        public float leapProgress;
        public float prevLeapProgress;
        public float relaxedProgress;
        public float prevRelaxedProgress;
        public float tailYaw;
        public float prevTailYaw;
        public boolean tailYawSeeded;
        public float puzzleRot;
        public float prevPuzzleRot;
        public float targetPuzzleRot;
        public float sitProgress;
        public float prevSitProgress;
    }

    private static final Map<UUID, VallumraptorState> VALLUMRAPTOR_STATES = new ConcurrentHashMap<>();
    private static final float VALLUMRAPTOR_RAMP_MAX = 5.0f;
    private static final float VALLUMRAPTOR_RELAXED_RAMP_MAX = 20.0f;
    private static final float VALLUMRAPTOR_SIT_RAMP_MAX = 5.0f;
    private static final float VALLUMRAPTOR_TAIL_RATE = 8.0f;
    private static final float VALLUMRAPTOR_PUZZLE_RATE = 6.0f;
    private static final float VALLUMRAPTOR_PUZZLE_RANGE = 50.0f;
    private static Field vallumraptorRunProgressField;
    private static Field vallumraptorPrevRunProgressField;
    private static Field vallumraptorLeapProgressField;
    private static Field vallumraptorPrevLeapProgressField;
    private static Field vallumraptorTailYawField;
    private static Field vallumraptorPrevTailYawField;
    private static Field vallumraptorPrevPuzzleRotField;
    private static Field vallumraptorSitProgressField;
    private static Field vallumraptorPrevSitProgressField;
    private static boolean vallumraptorFieldsResolved;
    private static Field lanternfishLandProgressField;
    private static Field lanternfishPrevLandProgressField;
    private static Field lanternfishFishPitchField;
    private static Field lanternfishPrevFishPitchField;
    private static boolean lanternfishFieldsResolved;
    /**
     * An animPulse of 0 means no new animation. Any nonzero value replaces the current one and
     * restarts its tick at 0.
     */
    public static void setVallumraptorState(UUID player, int animPulse, boolean leaping, boolean relaxed) {
        VallumraptorState state = VALLUMRAPTOR_STATES.computeIfAbsent(player, id -> new VallumraptorState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.leaping = leaping;
        state.relaxed = relaxed;
    }

    private static boolean isVallumraptorElder(UUID id) {
        Integer variant = GUMMY_COLORS.get(id);
        return variant != null && variant == 1;
    }

    public static boolean isVallumraptorLeaping(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && state.leaping;
    }

    public static boolean isVallumraptorRelaxed(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && state.relaxed;
    }

    /**
     * Rooted while relaxed or while animation 10 is active.
     */
    public static boolean isVallumraptorRooted(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && (state.relaxed || state.anim == 10);
    }

    /**
     * Call once per tick. All prev* values are copied before any progress advances.
     */
    public static void updateVallumraptorState(VallumraptorEntity dummy, Player player, UUID id) {
        VallumraptorState state = VALLUMRAPTOR_STATES.computeIfAbsent(id, key -> new VallumraptorState());
        resolveVallumraptorFields();
        boolean running = player.m_20142_();
        dummy.setElder(isVallumraptorElder(id));
        dummy.setRunning(running);
        dummy.setLeaping(state.leaping);
        dummy.setRelaxedForTime(state.relaxed ? 1 : 0);
        state.prevRunProgress = state.runProgress;
        state.prevLeapProgress = state.leapProgress;
        state.prevRelaxedProgress = state.relaxedProgress;
        state.prevTailYaw = state.tailYaw;
        state.prevPuzzleRot = state.puzzleRot;
        state.prevSitProgress = state.sitProgress;
        // Sitting requires the conditions read from the player here, taken together. The
        // out-of-water check excludes swimming.
        boolean sitting = player.m_6144_() && player.m_20096_() && !player.m_20072_();
        if (sitting && state.sitProgress < VALLUMRAPTOR_SIT_RAMP_MAX) {
            state.sitProgress += 1.0f;
        } else if (!sitting && state.sitProgress > 0.0f) {
            state.sitProgress -= 1.0f;
        }
        if (running && state.runProgress < VALLUMRAPTOR_RAMP_MAX) {
            state.runProgress += 1.0f;
        } else if (!running && state.runProgress > 0.0f) {
            state.runProgress -= 1.0f;
        }
        if (state.leaping && state.leapProgress < VALLUMRAPTOR_RAMP_MAX) {
            state.leapProgress += 1.0f;
        } else if (!state.leaping && state.leapProgress > 0.0f) {
            state.leapProgress -= 1.0f;
        }
        // Relaxed ramps to 20 rather than 5, so it takes four times as many ticks as the other
        // transitions.
        if (state.relaxed && state.relaxedProgress < VALLUMRAPTOR_RELAXED_RAMP_MAX) {
            state.relaxedProgress += 1.0f;
        } else if (!state.relaxed && state.relaxedProgress > 0.0f) {
            state.relaxedProgress -= 1.0f;
        }
        // On the first call the tail is seeded from the body yaw, so it does not swing in from 0.
        if (!state.tailYawSeeded) {
            state.tailYawSeeded = true;
            state.tailYaw = dummy.f_20883_;
            state.prevTailYaw = dummy.f_20883_;
        }
        state.tailYaw = Mth.m_14148_(state.tailYaw, dummy.f_20883_, VALLUMRAPTOR_TAIL_RATE);
        tickVallumraptorPuzzle(state, player);
        dummy.relaxedProgress = state.relaxedProgress;
        dummy.prevRelaxedProgress = state.prevRelaxedProgress;
        dummy.setPuzzledHeadRot(state.puzzleRot);
        setFloatField(vallumraptorRunProgressField, dummy, state.runProgress);
        setFloatField(vallumraptorPrevRunProgressField, dummy, state.prevRunProgress);
        setFloatField(vallumraptorLeapProgressField, dummy, state.leapProgress);
        setFloatField(vallumraptorPrevLeapProgressField, dummy, state.prevLeapProgress);
        setFloatField(vallumraptorTailYawField, dummy, state.tailYaw);
        setFloatField(vallumraptorPrevTailYawField, dummy, state.prevTailYaw);
        setFloatField(vallumraptorPrevPuzzleRotField, dummy, state.prevPuzzleRot);
        setFloatField(vallumraptorSitProgressField, dummy, state.sitProgress);
        setFloatField(vallumraptorPrevSitProgressField, dummy, state.prevSitProgress);
        applyVallumraptorAnimation(dummy, state);
    }

    /**
     * Drives the idle head tilt, a random target in the range ±50 approached by at most 6 per
     * tick.
     */
    private static void tickVallumraptorPuzzle(VallumraptorState state, Player player) {
        float current = state.puzzleRot;
        // Distance is taken before the target may change this call. The step below is therefore
        // sized by the old distance.
        float dist = Math.abs(state.targetPuzzleRot - current);
        // Any animation, relaxing, leaping, or horizontal motion above the threshold sends the
        // head back to 0.
        if (state.anim != 0 || state.relaxed || state.leaping || player.m_20184_().m_165925_() > 0.0025D) {
            state.targetPuzzleRot = 0.0f;
        } else if (player.m_217043_().m_188503_(10) == 0 && dist <= 0.1f) {
            if (player.m_217043_().m_188501_() < 0.25f) {
                state.targetPuzzleRot = 0.0f;
            } else {
                // 10% of the time the sign is random. Otherwise it flips the current target's
                // sign. When the current target is 0, signum gives 0, so that path keeps the
                // target at 0.
                float invSignum = player.m_217043_().m_188501_() < 0.1f
                        ? Math.signum(player.m_217043_().m_188501_() - 0.5f)
                        : -Math.signum(state.targetPuzzleRot);
                state.targetPuzzleRot = player.m_217043_().m_188501_() * VALLUMRAPTOR_PUZZLE_RANGE * invSignum;
            }
        }
        // Moves at most 6 per tick without overshooting. For example, going from 0 to a target of
        // 20 gives 6, 12, 18, then 20.
        if (dist > 0.1f) {
            state.puzzleRot = current < state.targetPuzzleRot
                    ? current + Math.min(dist, VALLUMRAPTOR_PUZZLE_RATE)
                    : current - Math.min(dist, VALLUMRAPTOR_PUZZLE_RATE);
        }
    }


private static void applyVallumraptorAnimation(VallumraptorEntity dummy, VallumraptorState s) {
Animation a;
// Codes 1 to 10 select a one-shot animation. Any other code, including 0, clears it.
switch (s.anim) {
case 1 -> a = VallumraptorEntity.ANIMATION_CALL_1;
case 2 -> a = VallumraptorEntity.ANIMATION_CALL_2;
case 3 -> a = VallumraptorEntity.ANIMATION_SCRATCH_1;
case 4 -> a = VallumraptorEntity.ANIMATION_SCRATCH_2;
case 5 -> a = VallumraptorEntity.ANIMATION_SHAKE;
case 6 -> a = VallumraptorEntity.ANIMATION_STARTLEAP;
case 7 -> a = VallumraptorEntity.ANIMATION_MELEE_BITE;
case 8 -> a = VallumraptorEntity.ANIMATION_MELEE_SLASH_1;
case 9 -> a = VallumraptorEntity.ANIMATION_MELEE_SLASH_2;
case 10 -> a = VallumraptorEntity.ANIMATION_GRAB;
default -> a = null;
}
if (a == null) {
// The animation is only reset when one is set, so an idle dummy is not rewritten every frame.
if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
return;
}
dummy.setAnimation(a);
dummy.setAnimationTick(s.animTick);
// The tick is stamped before it is incremented, so the dummy sees tick 0 on the first frame. With
// a duration of 20, ticks 0 through 20 are shown (21 frames) before the reset below.
s.animTick++;
// Once the one-shot has played through, clear it.
if (s.animTick > a.getDuration()) {
s.anim = 0;
s.animTick = 0;
dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
}
}

/**
 * The resolved flag is set before any lookup, so a field that cannot be found is tried once and
 * then stays null for good. Every later read or write through a null field is skipped or returns
 * its fallback.
 */
private static void resolveVallumraptorFields() {
if (vallumraptorFieldsResolved) return;
vallumraptorFieldsResolved = true;
vallumraptorRunProgressField = privateField(VallumraptorEntity.class, "runProgress");
vallumraptorPrevRunProgressField = privateField(VallumraptorEntity.class, "prevRunProgress");
vallumraptorLeapProgressField = privateField(VallumraptorEntity.class, "leapProgress");
vallumraptorPrevLeapProgressField = privateField(VallumraptorEntity.class, "prevLeapProgress");
vallumraptorTailYawField = privateField(VallumraptorEntity.class, "tailYaw");
vallumraptorPrevTailYawField = privateField(VallumraptorEntity.class, "prevTailYaw");
vallumraptorPrevPuzzleRotField = privateField(VallumraptorEntity.class, "prevPuzzleHeadRot");
// sitProgress and prevSitProgress are looked up on DinosaurEntity rather than VallumraptorEntity
// because getDeclaredField only sees fields declared on the named class itself, not inherited
// ones.
vallumraptorSitProgressField = privateField(DinosaurEntity.class, "sitProgress");
vallumraptorPrevSitProgressField = privateField(DinosaurEntity.class, "prevSitProgress");
}

/**
 * Returns null on any failure, whether the field is missing or access is refused. Callers must
 * tolerate null.
 */
private static Field privateField(Class<?> owner, String name) {
try {
Field f = owner.getDeclaredField(name);
f.setAccessible(true);
return f;
} catch (Throwable ignored) {
return null;
}
}

/**
 * A null field makes this a no-op, and a failed write is ignored.
 */
private static void setFloatField(Field field, Object target, float value) {
if (field == null) return;
try { field.setFloat(target, value); } catch (Throwable ignored) {}
}

/**
 * Returns the fallback when the field is null or the read fails.
 */
private static float getFloatField(Field field, Object target, float fallback) {
if (field == null) return fallback;
try { return field.getFloat(target); } catch (Throwable ignored) { return fallback; }
}

private static void resolveLanternfishFields() {
if (lanternfishFieldsResolved) return;
lanternfishFieldsResolved = true;
lanternfishLandProgressField = privateField(LanternfishEntity.class, "landProgress");
lanternfishPrevLandProgressField = privateField(LanternfishEntity.class, "prevLandProgress");
lanternfishFishPitchField = privateField(LanternfishEntity.class, "fishPitch");
lanternfishPrevFishPitchField = privateField(LanternfishEntity.class, "prevFishPitch");
}

// Advance the Lanternfish dummy each frame: the beached land ramp, the pitch tilt from vertical
// motion while in water, and the bounce on land.
public static void updateLanternfishState(LanternfishEntity dummy, Player player, UUID id) {
resolveLanternfishFields();
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
// A bucketed or flying fish never counts as dry, whatever the surroundings.
boolean dry = !isFishBucketed(id) && !flying && LanternfishAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
stepBeachRamp(lanternfishLandProgressField, lanternfishPrevLandProgressField, dummy, id, beached, 5F);
float prevFishPitch = getFloatField(lanternfishFishPitchField, dummy, 0F);
setFloatField(lanternfishPrevFishPitchField, dummy, prevFishPitch);
// Vertical velocity is scaled by 3, clamped to ±1.4 radians, then turned into degrees with the
// sign flipped by -57.295776 (minus 180/π). For example, a vertical speed of 0.2 gives 0.6 rad,
// which becomes about -34.4°. Any speed above about 0.47 saturates at about -80.2°. Rising motion
// gives a negative pitch. On dry land the target is 0.
float targetFishPitch = dry ? 0F : Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 3F, -1.4F, 1.4F) * -57.295776F;
setFloatField(lanternfishFishPitchField, dummy, Mth.m_14148_(prevFishPitch, targetFishPitch, 5F));
advanceFishBounce(player, id, beached, 1F, FLOP_KICK);
}

// Per-player held meal of the Sea Pig morph; a non-empty meal is put in the dummy's main hand.
private static final Map<UUID, ItemStack> SEA_PIG_MEALS = new java.util.concurrent.ConcurrentHashMap<>();
private static Field seaPigDigestProgressField, seaPigPrevDigestProgressField, seaPigSquishProgressField, seaPigPrevSquishProgressField;
private static boolean seaPigFieldsResolved;

public static void setSeaPigMeal(UUID playerId, ItemStack meal) {
// Null or empty meals remove the entry, so the map only ever holds non-empty stacks.
if (meal == null || meal.m_41619_()) SEA_PIG_MEALS.remove(playerId);
else SEA_PIG_MEALS.put(playerId, meal);
}

private static void resolveSeaPigFields() {
if (seaPigFieldsResolved) return;
seaPigFieldsResolved = true;
seaPigDigestProgressField = privateField(SeaPigEntity.class, "digestProgress");
seaPigPrevDigestProgressField = privateField(SeaPigEntity.class, "prevDigestProgress");
seaPigSquishProgressField = privateField(SeaPigEntity.class, "squishProgress");
seaPigPrevSquishProgressField = privateField(SeaPigEntity.class, "prevSquishProgress");
}

// Advance the Sea Pig dummy each frame: the held meal, the digest progress and the squish while grounded.
public static void updateSeaPigState(SeaPigEntity dummy, Player player, UUID id) {
resolveSeaPigFields();
ItemStack meal = SEA_PIG_MEALS.getOrDefault(id, ItemStack.f_41583_);
// The hand is only replaced when the held stack and the meal compare as different, so an unchanged
// meal is not reassigned every frame. An absent meal puts the empty stack in the hand.
if (!ItemStack.m_41728_(dummy.m_21120_(InteractionHand.MAIN_HAND), meal)) {
dummy.m_21008_(InteractionHand.MAIN_HAND, meal.m_41777_());
}
// Digest progress ramps up to 1 while digesting and resets to 0 once it stops.
float digest = getFloatField(seaPigDigestProgressField, dummy, 0F);
// Prev is copied before the current value changes. Writing it afterwards would leave the renderer
// no previous value to blend from.
setFloatField(seaPigPrevDigestProgressField, dummy, digest);
// Digest rises by 0.05 per frame, so it takes 20 frames to go from 0 to 1. The min below caps an
// overshoot, for example 0.98 to 1.03 becomes 1.
if (dummy.isDigesting() && digest < 1F) digest += 0.05F;
else if (!dummy.isDigesting()) digest = 0F;
setFloatField(seaPigDigestProgressField, dummy, Math.min(1F, digest));
// Squish grows while grounded (not flying, in water or bucketed) and decays otherwise.
float squish = getFloatField(seaPigSquishProgressField, dummy, 0F);
setFloatField(seaPigPrevSquishProgressField, dummy, squish);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean grounded = player.m_20096_() && !player.m_20072_() && !isFishBucketed(id) && !flying;
// Squish runs from 0 to 5 in whole steps, reaching 5 after 5 grounded frames.
if (grounded && squish < 5F) squish += 1F;
else if (!grounded && squish > 0F) squish -= 1F;
setFloatField(seaPigSquishProgressField, dummy, squish);
}

private static final Set<UUID> TRIPODFISH_STANDING = ConcurrentHashMap.newKeySet();
private static Field tripodfishLandProgressField, tripodfishPrevLandProgressField, tripodfishFishPitchField, tripodfishPrevFishPitchField, tripodfishStandProgressField, tripodfishPrevStandProgressField;
private static boolean tripodfishFieldsResolved;

public static void setTripodfishStanding(UUID id, boolean standing) {
if (standing) TRIPODFISH_STANDING.add(id); else TRIPODFISH_STANDING.remove(id);
// Refresh the player's dimensions so the standing state takes effect at once.
ClientLevel level = Minecraft.m_91087_().f_91073_;
if (level != null) {
Player local = level.m_46003_(id);
if (local != null) local.m_6210_();
}
}

public static boolean isTripodfishStanding(UUID id) {
return TRIPODFISH_STANDING.contains(id);
}

private static void resolveTripodfishFields() {
if (tripodfishFieldsResolved) return;
tripodfishFieldsResolved = true;
tripodfishLandProgressField = privateField(TripodfishEntity.class, "landProgress");
tripodfishPrevLandProgressField = privateField(TripodfishEntity.class, "prevLandProgress");
tripodfishFishPitchField = privateField(TripodfishEntity.class, "fishPitch");
tripodfishPrevFishPitchField = privateField(TripodfishEntity.class, "prevFishPitch");
tripodfishStandProgressField = privateField(TripodfishEntity.class, "standProgress");
tripodfishPrevStandProgressField = privateField(TripodfishEntity.class, "prevStandProgress");
}

public static void updateTripodfishState(TripodfishEntity dummy, Player player, UUID id) {
resolveTripodfishFields();
boolean standing = isTripodfishStanding(id);
dummy.setStanding(standing);
// Step standProgress toward the standing state every frame so prev always trails current.
float standProgress = getFloatField(tripodfishStandProgressField, dummy, 0F);
setFloatField(tripodfishPrevStandProgressField, dummy, standProgress);
// Stand progress runs from 0 to 10 in whole steps, so it takes 10 frames to stand fully or to
// settle.
if (standing && standProgress < 10F) standProgress += 1F;
else if (!standing && standProgress > 0F) standProgress -= 1F;
setFloatField(tripodfishStandProgressField, dummy, standProgress);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean dry = !isFishBucketed(id) && !flying && TripodfishAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
stepBeachRamp(tripodfishLandProgressField, tripodfishPrevLandProgressField, dummy, id, beached, 5F);
float prevFishPitch = getFloatField(tripodfishFishPitchField, dummy, 0F);
setFloatField(tripodfishPrevFishPitchField, dummy, prevFishPitch);
// Pitch follows vertical motion only while in water and not standing.
float targetFishPitch = (standing || dry) ? 0F : Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 3F, -1.4F, 1.4F) * -57.295776F;
setFloatField(tripodfishFishPitchField, dummy, Mth.m_14148_(prevFishPitch, targetFishPitch, 5F));
advanceFishBounce(player, id, beached, 1F, FLOP_KICK);
}

// Gossamer Worm: fishPitch tilts with vertical motion in water, fakeYRot chases the body yaw,
// and squishProgress ramps while beached.
private static Field gossamerWormFishPitchField, gossamerWormPrevFishPitchField, gossamerWormFakeYRotField;
private static Field gossamerWormSquishProgressField, gossamerWormPrevSquishProgressField;
private static Method gossamerWormTickMultipartMethod;
private static boolean gossamerWormFieldsResolved;

private static void resolveGossamerWormFields() {
if (gossamerWormFieldsResolved) return;
gossamerWormFieldsResolved = true;
gossamerWormFishPitchField = privateField(GossamerWormEntity.class, "fishPitch");
gossamerWormPrevFishPitchField = privateField(GossamerWormEntity.class, "prevFishPitch");
gossamerWormFakeYRotField = privateField(GossamerWormEntity.class, "fakeYRot");
gossamerWormSquishProgressField = privateField(GossamerWormEntity.class, "squishProgress");
gossamerWormPrevSquishProgressField = privateField(GossamerWormEntity.class, "prevSquishProgress");
try {
gossamerWormTickMultipartMethod = GossamerWormEntity.class.getDeclaredMethod("tickMultipart");
gossamerWormTickMultipartMethod.setAccessible(true);
} catch (Throwable ignored) {
gossamerWormTickMultipartMethod = null;
}
}

public static void updateGossamerWormState(GossamerWormEntity dummy, Player player, UUID id) {
resolveGossamerWormFields();
float prevPitch = getFloatField(gossamerWormFishPitchField, dummy, 0F);
setFloatField(gossamerWormPrevFishPitchField, dummy, prevPitch);
// Tilt only in water, following the vertical motion.
float targetPitch = player.m_20072_() ? Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 25F, -1.4F, 1.4F) * -57.295776F : 0F;
setFloatField(gossamerWormFishPitchField, dummy, Mth.m_14148_(prevPitch, targetPitch, 1F));
// Fake yaw starts from the body yaw when the field is unreadable, then moves toward it in steps of
// 10.
float prevFakeYRot = getFloatField(gossamerWormFakeYRotField, dummy, dummy.f_20883_);
setFloatField(gossamerWormFakeYRotField, dummy, Mth.m_14148_(prevFakeYRot, dummy.f_20883_, 10F));
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean dry = !isFishBucketed(id) && !flying && GossamerWormAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
// The worm uses its squish progress as the beached ramp instead of a land progress field.
stepBeachRamp(gossamerWormSquishProgressField, gossamerWormPrevSquishProgressField, dummy, id, beached, 5F);
// tickMultipart is private; invoke it so the body segments follow the head.
if (gossamerWormTickMultipartMethod != null) {
try { gossamerWormTickMultipartMethod.invoke(dummy); } catch (Throwable ignored) {}
}
advanceFishBounce(player, id, beached, 1F, FLOP_KICK_WORM);
}

// Mine Guardian: exploding, scanning and eye-closed states per player, applied to the dummy each
// frame together with the explode and scan progress fields.
private static final Set<UUID> MINE_GUARDIAN_EXPLODING = ConcurrentHashMap.newKeySet();
private static final Set<UUID> MINE_GUARDIAN_SCANNING = ConcurrentHashMap.newKeySet();
private static final Set<UUID> MINE_GUARDIAN_EYE_CLOSED = ConcurrentHashMap.newKeySet();
private static Field mineGuardianExplodeProgressField, mineGuardianPrevExplodeProgressField;
private static Field mineGuardianScanProgressField, mineGuardianPrevScanProgressField;
private static boolean mineGuardianFieldsResolved;

public static void setMineGuardianExploding(UUID id, boolean exploding) {
if (exploding) MINE_GUARDIAN_EXPLODING.add(id); else MINE_GUARDIAN_EXPLODING.remove(id);
}

public static void setMineGuardianScanning(UUID id, boolean scanning) {
if (scanning) MINE_GUARDIAN_SCANNING.add(id); else MINE_GUARDIAN_SCANNING.remove(id);
}

public static void setMineGuardianEyeClosed(UUID id, boolean eyeClosed) {
if (eyeClosed) MINE_GUARDIAN_EYE_CLOSED.add(id); else MINE_GUARDIAN_EYE_CLOSED.remove(id);
}

public static boolean isMineGuardianScanning(UUID id) {
return MINE_GUARDIAN_SCANNING.contains(id);
}

public static boolean isMineGuardianEyeClosed(UUID id) {
// Exploding or scanning always wins over a closed eye. The same rule is applied to the dummy in
// updateMineGuardianState.
return MINE_GUARDIAN_EYE_CLOSED.contains(id) && !MINE_GUARDIAN_EXPLODING.contains(id) && !MINE_GUARDIAN_SCANNING.contains(id);
}

public static boolean isMineGuardianExploding(UUID id) {
return MINE_GUARDIAN_EXPLODING.contains(id);
}

private static void resolveMineGuardianFields() {
if (mineGuardianFieldsResolved) return;
mineGuardianFieldsResolved = true;
mineGuardianExplodeProgressField = privateField(MineGuardianEntity.class, "explodeProgress");
mineGuardianPrevExplodeProgressField = privateField(MineGuardianEntity.class, "prevExplodeProgress");
mineGuardianScanProgressField = privateField(MineGuardianEntity.class, "scanProgress");
mineGuardianPrevScanProgressField = privateField(MineGuardianEntity.class, "prevScanProgress");
}

public static void updateMineGuardianState(MineGuardianEntity dummy, Player player, UUID id) {
resolveMineGuardianFields();
boolean exploding = MINE_GUARDIAN_EXPLODING.contains(id);
boolean scanning = MINE_GUARDIAN_SCANNING.contains(id);
dummy.setExploding(exploding);
dummy.setScanning(scanning);
dummy.setEyeClosed(MINE_GUARDIAN_EYE_CLOSED.contains(id) && !exploding && !scanning);
float explodeProgress = getFloatField(mineGuardianExplodeProgressField, dummy, 0F);
setFloatField(mineGuardianPrevExplodeProgressField, dummy, explodeProgress);
// Explode progress moves 0.5 per frame within 0 to 10, so it takes 20 frames each way. It lands
// exactly on 10 only because it moves in half steps from a half-step value.
if (exploding && explodeProgress < 10F) explodeProgress += 0.5F;
else if (!exploding && explodeProgress > 0F) explodeProgress -= 0.5F;
setFloatField(mineGuardianExplodeProgressField, dummy, explodeProgress);
float scanProgress = getFloatField(mineGuardianScanProgressField, dummy, 0F);
setFloatField(mineGuardianPrevScanProgressField, dummy, scanProgress);
// Scan progress runs from 0 to 5 in whole steps, so it takes 5 frames each way.
if (scanning && scanProgress < 5F) scanProgress += 1F;
else if (!scanning && scanProgress > 0F) scanProgress -= 1F;
setFloatField(mineGuardianScanProgressField, dummy, scanProgress);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
// Unlike the fish morphs, being bucketed is not considered here. Only flying prevents the dry
// check.
boolean dry = !flying && MineGuardianAbilities.isDry(player);
advanceFishBounce(player, id, updateBeached(player, id, dry), 1F, FLOP_KICK_MINE);
}

// Hullbreaker: a triggered one-shot animation, the interested flag and the rotor state per player.
public static final class HullbreakerState {
public int anim;
public int animTick;
public boolean interested;
/**
 * Each player's state keeps the same Rotors instance for its whole lifetime.
 */
public final HullbreakerChain.Rotors rotors = new HullbreakerChain.Rotors();
}

private static final Map<UUID, HullbreakerState> HULLBREAKER_STATES = new ConcurrentHashMap<>();
private static Field hullbreakerFishPitchField, hullbreakerPrevFishPitchField;
private static Field hullbreakerLandProgressField, hullbreakerPrevLandProgressField;
private static Field hullbreakerPulseAmountField, hullbreakerPrevPulseAmountField;
private static Field hullbreakerYawBufferField, hullbreakerYawPointerField;
private static boolean hullbreakerFieldsResolved;

// A non-zero pulse starts that animation from its first tick.
public static void setHullbreakerState(UUID id, int anim, boolean interested) {
HullbreakerState s = HULLBREAKER_STATES.computeIfAbsent(id, x -> new HullbreakerState());
if (anim != 0) {
s.anim = anim;
s.animTick = 0;
}
s.interested = interested;
}

private static void resolveHullbreakerFields() {
if (hullbreakerFieldsResolved) return;
hullbreakerFieldsResolved = true;
hullbreakerFishPitchField = privateField(HullbreakerEntity.class, "fishPitch");
hullbreakerPrevFishPitchField = privateField(HullbreakerEntity.class, "prevFishPitch");
hullbreakerLandProgressField = privateField(HullbreakerEntity.class, "landProgress");
hullbreakerPrevLandProgressField = privateField(HullbreakerEntity.class, "prevLandProgress");
hullbreakerPulseAmountField = privateField(HullbreakerEntity.class, "pulseAmount");
hullbreakerPrevPulseAmountField = privateField(HullbreakerEntity.class, "prevPulseAmount");
hullbreakerYawBufferField = privateField(HullbreakerEntity.class, "yawBuffer");
hullbreakerYawPointerField = privateField(HullbreakerEntity.class, "yawPointer");
}


    /** Drive the Hullbreaker dummy's animation, pulse, pitch and parts from the player. */
    public static void updateHullbreakerState(HullbreakerEntity live, Player player, UUID id) {
        HullbreakerState st = HULLBREAKER_STATES.computeIfAbsent(id, x -> new HullbreakerState());
        resolveHullbreakerFields();

        // ---- animation + interest ----
        com.github.alexthe666.citadel.animation.Animation anim =
                st.anim == 1 ? HullbreakerEntity.ANIMATION_BITE
                        : st.anim == 2 ? HullbreakerEntity.ANIMATION_BASH : null;
        if (anim == null) {
            if (live.getAnimation() != com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION)
                live.setAnimation(com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION);
        } else {
            live.setAnimation(anim);
            // The tick is written before it is incremented, so the dummy sees 0, 1, 2 and so on.
            // With a duration of 20 it sees ticks 0 to 19; on the call that would show 20, the
            // animation is cleared in the same call.
            live.setAnimationTick(st.animTick);
            st.animTick++;
            if (st.animTick > anim.getDuration()) {
                st.anim = 0;
                st.animTick = 0;
                live.setAnimation(com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION);
            }
        }
        // Interest is only ever 6 or 0 here; the pulse step below scales with it.
        live.setInterestLevel(st.interested ? 6 : 0);

        float pulse = getFloatField(hullbreakerPulseAmountField, live, 0f);
        // The previous value must be copied before the new one is written, so the renderer can
        // interpolate between them. The same order holds for fish pitch and land progress.
        setFloatField(hullbreakerPrevPulseAmountField, live, pulse);
        // The pulse keeps accumulating. If the level reads back as the 6 set above, it grows 6 ×
        // 0.45 = 2.7 per call; at 0 it holds still.
        setFloatField(hullbreakerPulseAmountField, live, pulse + live.getInterestLevel() * 0.45f);

        // ---- rotor / bend / water update ----
        double mvx = player.m_20185_() - player.f_19790_;
        double mvy = player.m_20186_() - player.f_19791_;
        double mvz = player.m_20189_() - player.f_19792_;
        double dist = Math.sqrt(mvx * mvx + mvy * mvy + mvz * mvz);
        // Entries 0 to 4 of the result map onto the head and the four tail parts.
        Vec3[] head = HullbreakerChain.step(player, st.rotors, live.f_20883_, dist, mvy);

        float fp = getFloatField(hullbreakerFishPitchField, live, 0f);
        setFloatField(hullbreakerPrevFishPitchField, live, fp);
        setFloatField(hullbreakerFishPitchField, live, st.rotors.fishPitch);
        float lp = getFloatField(hullbreakerLandProgressField, live, 0f);
        setFloatField(hullbreakerPrevLandProgressField, live, lp);
        setFloatField(hullbreakerLandProgressField, live, st.rotors.landProgress);

        try {
            if (hullbreakerYawBufferField != null && hullbreakerYawPointerField != null) {
                float[] buf = (float[]) hullbreakerYawBufferField.get(live);
                int ptr = hullbreakerYawPointerField.getInt(live);
                // A pointer of -1 marks an unfilled buffer. The whole buffer is seeded with the
                // current yaw so its history starts level.
                if (ptr == -1) Arrays.fill(buf, live.f_20883_);
                ptr++;
                // The buffer is a ring: the pointer wraps to 0 after the last slot.
                if (ptr == buf.length) ptr = 0;
                buf[ptr] = live.f_20883_;
                hullbreakerYawPointerField.setInt(live, ptr);
            }
        } catch (Throwable ignored) {}

        placeHullbreakerParts(live, head);
    }

    /** Move the 5 HullbreakerPart boxes (index 0 = head, 1-4 = tail). */
    private static void placeHullbreakerParts(HullbreakerEntity live, Vec3[] head) {
        // Order must match the head array: 0 is the head, 1 to 4 are the tail.
        HullbreakerPartEntity[] parts = {live.headPart, live.tail1Part, live.tail2Part, live.tail3Part, live.tail4Part};
        Vec3[] keep = new Vec3[parts.length];
        for (int i = 0; i < parts.length; i++)
            keep[i] = new Vec3(parts[i].m_20185_(), parts[i].m_20186_(), parts[i].m_20189_());
        for (int i = 0; i < parts.length; i++) {
            Vec3 c = head[i];
            // A null entry leaves that part where it was.
            if (c != null) parts[i].setPosCenteredY(c);
        }
        // keep the previous-position fields at the position before the move
        for (int i = 0; i < parts.length; i++) {
            parts[i].f_19854_ = keep[i].f_82479_;
            parts[i].f_19855_ = keep[i].f_82480_;
            parts[i].f_19856_ = keep[i].f_82481_;
            parts[i].f_19790_ = keep[i].f_82479_;
            parts[i].f_19791_ = keep[i].f_82480_;
            parts[i].f_19792_ = keep[i].f_82481_;
        }
    }

    // ===================================================================================
    //  DEEP ONE: actions, held items and the mage's bubble.
    // ===================================================================================

    // UUID -> {animCode, age} for an in-flight custom action.
    private static final Map<UUID, int[]> DEEP_ONE_ACTIONS = new ConcurrentHashMap<>();
    /**
     * Membership means the knight's main hand is emptied; absence means the weapon is shown.
     */
    private static final Set<UUID> DEEP_ONE_WEAPON_OUT = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> DEEP_ONE_MAGE_BUBBLED = ConcurrentHashMap.newKeySet();

    // mage whirl settle: residual body yaw left (degrees) by a finished whirl + ticks to blend it out.
    private static final Map<UUID, Integer> DEEP_ONE_SPIN_SETTLE = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> DEEP_ONE_SPIN_RESIDUAL = new ConcurrentHashMap<>();
    /**
     * Length of the settle blend that follows a finished whirl.
     */
    public static final int DEEP_ONE_SPIN_SETTLE_TICKS = 8;

    // Private fishPitch/prevFishPitch fields of DeepOneBaseEntity, resolved lazily and driven here
    // from player motion.
    private static Field deepOneFishPitchField, deepOnePrevFishPitchField;
    private static boolean deepOneFieldsResolved;

    /** Record the body-yaw rotation (degrees) left behind when a mage whirl finished. */
    public static void recordDeepOneSpinBodyYaw(UUID id, float bodyYawRotDegrees) {
        DEEP_ONE_SPIN_RESIDUAL.put(id, bodyYawRotDegrees);
    }

    /** Degrees to add to the body yaw this frame so it eases out of the last spin angle.
     *  0 once settled or if no spin residual exists. Decays to 0 over DEEP_ONE_SPIN_SETTLE_TICKS. */
    public static float deepOneSpinSettleOffset(UUID id, float partialTicks) {
        Integer left = DEEP_ONE_SPIN_SETTLE.get(id);
        Float res = DEEP_ONE_SPIN_RESIDUAL.get(id);
        // Returns 0 as soon as the settle counter is gone, even though the residual angle stays
        // recorded.
        if (left == null || res == null) return 0f;
        // Blend factor runs from 1 down to 0. With 8 left and partialTicks 0 it is 1.0; with 1
        // left and partialTicks 0.5 it is 0.5 / 8 = 0.0625.
        float blend = Mth.m_14036_((left - partialTicks) / DEEP_ONE_SPIN_SETTLE_TICKS, 0f, 1f);
        return res * blend;
    }

    public static void setDeepOneMageBubbled(UUID id, boolean bubbled) {
        if (bubbled) DEEP_ONE_MAGE_BUBBLED.add(id); else DEEP_ONE_MAGE_BUBBLED.remove(id);
    }

    public static boolean isDeepOneMageBubbled(UUID id) { return DEEP_ONE_MAGE_BUBBLED.contains(id); }

    public static void startDeepOneAction(UUID id, int animCode) {
        // Starting an action replaces any running one and restarts its age at 0.
        DEEP_ONE_ACTIONS.put(id, new int[]{ animCode, 0 });
    }

    /** Shows (true) or hides (false) the knight's weapon. */
    public static void setDeepOneHoldingWeapon(UUID id, boolean hasWeapon) {
        // The flag is inverted on purpose: holding a weapon takes the id out of the hidden set.
        if (hasWeapon) DEEP_ONE_WEAPON_OUT.remove(id);
        else DEEP_ONE_WEAPON_OUT.add(id);
    }

    @Nullable
    private static Animation deepOneAnimFor(MorphType t, int code) {
        if (t == MorphType.DEEP_ONE_MAGE) {
            return switch (code) {
                case 3 -> DeepOneMageEntity.ANIMATION_ATTACK;
                case 4 -> DeepOneMageEntity.ANIMATION_SPIN;
                default -> null;
            };
        }
        if (t == MorphType.DEEP_ONE_KNIGHT) {
            return switch (code) {
                case 0 -> DeepOneKnightEntity.ANIMATION_SCRATCH;
                case 1 -> DeepOneKnightEntity.ANIMATION_BITE;
                case 2 -> DeepOneKnightEntity.ANIMATION_THROW;
                default -> null;
            };
        }
        return switch (code) {
            case 0 -> DeepOneEntity.ANIMATION_SCRATCH;
            case 1 -> DeepOneEntity.ANIMATION_BITE;
            case 2 -> DeepOneEntity.ANIMATION_THROW;
            default -> null;
        };
    }

    /** Drive a running action's animation onto the dummy and retire it when it ends. */
    public static void advanceDeepOneAction(UUID id, @Nullable DeepOneBaseEntity dummy) {
        // settle the whirl-end body twist regardless of the action branch below
        DEEP_ONE_SPIN_SETTLE.computeIfPresent(id, (k, v) -> v <= 1 ? null : v - 1);

        int[] act = DEEP_ONE_ACTIONS.get(id);
        MorphType t = getType(id);
        // An action with no matching animation, or a player with no morph type, is discarded and
        // the dummy is reset.
        var anim = (act != null && t != null) ? deepOneAnimFor(t, act[0]) : null;
        if (anim == null) {
            DEEP_ONE_ACTIONS.remove(id);
            if (dummy != null && dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION)
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(act[1]);
        }
        act[1]++;
        if (act[1] > anim.getDuration()) {
            // The code is read before the entry is removed.
            boolean wasWhirl = act[0] == 4;
            DEEP_ONE_ACTIONS.remove(id);
            if (dummy != null) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            // the whirl ends facing whatever body-yaw it spun to; arm the settle so the body eases back.
            if (wasWhirl) DEEP_ONE_SPIN_SETTLE.put(id, DEEP_ONE_SPIN_SETTLE_TICKS);
        }
    }

    private static void resolveDeepOneFields() {
        if (deepOneFieldsResolved) return;
        // The flag is set before the lookups, so a field that cannot be found is not searched for
        // again each tick. The float getters below then fall back to 0.
        deepOneFieldsResolved = true;
        Class<?> c = DeepOneBaseEntity.class;
        deepOneFishPitchField = privateField(c, "fishPitch");
        deepOnePrevFishPitchField = privateField(c, "prevFishPitch");
    }

    /** Drive the Deep One dummy from the player: swimming, bob pitch, Bubbled, held item and mage magic. */
    public static void updateDeepOneState(DeepOneBaseEntity live, Player player, UUID id) {
        resolveDeepOneFields();
        MorphType t = getType(id);

        // swim amount + bob pitch
        boolean swimming = MorphQuery.isDeepOneSwimming(player);
        live.setDeepOneSwimming(swimming);

        LivingEntityAccessor acc = (LivingEntityAccessor) (Object) live;
        float swim = acc.acmorph$getSwimAmount();
        acc.acmorph$setSwimAmountO(swim);
        // Swim amount eases by 0.09 per tick and is clamped to 0 to 1. Going from 0 to 1 takes 12
        // ticks.
        acc.acmorph$setSwimAmount(swimming ? Math.min(1f, swim + 0.09f) : Math.max(0f, swim - 0.09f));

        float targetPitchDeg = swimming ? (float) (player.m_20186_() - player.f_19791_) * 2f : 0f;
        // The vertical movement is doubled and clamped to ±1.4, then scaled by -57.295776, which
        // turns radians into degrees with the sign flipped. Rising 0.35 gives 0.7, which becomes
        // -40.1°; the limit is ±80.2°.
        float newPitch = Mth.m_14036_(targetPitchDeg, -1.4f, 1.4f) * -57.295776f;
        float prevPitch = getFloatField(deepOneFishPitchField, live, 0f);
        setFloatField(deepOnePrevFishPitchField, live, prevPitch);
        setFloatField(deepOneFishPitchField, live, Mth.m_14148_(prevPitch, newPitch, 5f));

        if (t == MorphType.DEEP_ONE_MAGE) {
            MobEffect bubbled = ACEffectRegistry.BUBBLED.get();
            if (DEEP_ONE_MAGE_BUBBLED.contains(id)) {
                // The effect is added only when it is missing, so it is not reapplied every tick.
                if (!live.m_21023_(bubbled))
                    live.m_147215_(new MobEffectInstance(bubbled, -1, 0, false, false, false), null);
            } else if (live.m_21023_(bubbled)) {
                live.m_21195_(bubbled);
            }
        }

        int[] act = DEEP_ONE_ACTIONS.get(id);
        if (t == MorphType.DEEP_ONE_KNIGHT) {
            ItemStack best;
            if (DEEP_ONE_WEAPON_OUT.contains(id)) {
                best = ItemStack.f_41583_;
            } else {
                // No recorded color counts as 0, which gives the default weapon.
                int gc = GUMMY_COLORS.getOrDefault(id, 0);
                best = gc == 1 ? new ItemStack(ACItemRegistry.ORTHOLANCE.get()) : new ItemStack(Items.f_42713_);
            }
            // The stack is replaced only when it differs, which avoids a fresh set each tick.
            if (!ItemStack.m_41656_(live.m_21120_(InteractionHand.MAIN_HAND), best))
                live.m_21008_(InteractionHand.MAIN_HAND, best);
        } else if (t == MorphType.DEEP_ONE) {
            // The ink bomb stays in hand while the throw counter is 0 to 10, then the hand
            // empties.
            boolean windingThrow = act != null && act[0] == 2 && act[1] <= 10;
            ItemStack want = windingThrow ? new ItemStack(ACItemRegistry.INK_BOMB.get()) : ItemStack.f_41583_;
            if (!ItemStack.m_41656_(live.m_21120_(InteractionHand.MAIN_HAND), want))
                live.m_21008_(InteractionHand.MAIN_HAND, want);
        }

        // Mage attack: DEEP_ONE_MAGIC particles off both hands during the first 16 ticks.
        if (t == MorphType.DEEP_ONE_MAGE && act != null && act[0] == 3 && act[1] < 16)
            spawnDeepOneMageHandMagic(player);
    }

    private static void spawnDeepOneMageHandMagic(Player player) {
        // The spawn point is the player's position plus one tick of movement.
        Vec3 deltaPos = player.m_20182_().m_82520_(
                player.m_20185_() - player.f_19790_,
                player.m_20186_() - player.f_19791_,
                player.m_20189_() - player.f_19792_
        );
        RandomGenerator random = ThreadLocalRandom.current();
        // Each hand sits 0.65 to the side, 0.15 above half the player's height and 0.2 forward,
        // rotated by pitch and then by yaw, converted from degrees.
        Vec3 rVec = new Vec3(0.65F, player.m_20206_() * 0.5F + 0.15F, 0.2F).m_82496_(-player.m_146909_() * ((float) Math.PI / 180F)).m_82524_(-player.m_6080_() * ((float) Math.PI / 180F)).m_82549_(deltaPos);
        Vec3 lVec = new Vec3(-0.65F, player.m_20206_() * 0.5F + 0.15F, 0.2F).m_82496_(-player.m_146909_() * ((float) Math.PI / 180F)).m_82524_(-player.m_6080_() * ((float) Math.PI / 180F)).m_82549_(deltaPos);
        double mx = player.m_20185_() - player.f_19790_;
        double mz = player.m_20189_() - player.f_19792_;
        // Position jitter is ±0.05 and sideways speed is ±0.15 plus the player's movement; upward
        // speed is a fixed 1.0.
        player.m_9236_().m_7106_(ACParticleRegistry.DEEP_ONE_MAGIC.get(), rVec.f_82479_ + (random.nextFloat() - 0.5F) * 0.1F, rVec.f_82480_ + (random.nextFloat() - 0.5F) * 0.1F, rVec.f_82481_ + (random.nextFloat() - 0.5F) * 0.1F, (random.nextFloat() - 0.5F) * 0.3F + mx, 1.0F, (random.nextFloat() - 0.5F) * 0.3F + mz);
        player.m_9236_().m_7106_(ACParticleRegistry.DEEP_ONE_MAGIC.get(), lVec.f_82479_ + (random.nextFloat() - 0.5F) * 0.1F, lVec.f_82480_ + (random.nextFloat() - 0.5F) * 0.1F, lVec.f_82481_ + (random.nextFloat() - 0.5F) * 0.1F, (random.nextFloat() - 0.5F) * 0.3F + mx, 1.0F, (random.nextFloat() - 0.5F) * 0.3F + mz);
    }

}

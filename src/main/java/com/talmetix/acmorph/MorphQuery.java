package com.talmetix.acmorph;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.AtlatitanAbilities;
import com.talmetix.acmorph.server.AtlatitanRiding;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.DeepOneAbilities;
import com.talmetix.acmorph.server.FerrouslimeAbilities;
import com.talmetix.acmorph.server.GumWormAbilities;
import com.talmetix.acmorph.server.MagnetronAbilities;
import com.talmetix.acmorph.server.MorphBurrow;
import com.talmetix.acmorph.server.MorphManager;
import com.talmetix.acmorph.server.SubterranodonAbilities;
import com.talmetix.acmorph.server.SubterranodonRiding;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TremorsaurusRiding;
import com.talmetix.acmorph.server.TremorzillaAbilities;
import com.talmetix.acmorph.server.TremorzillaRiding;
import com.talmetix.acmorph.server.TripodfishAbilities;
import com.talmetix.acmorph.server.VallumraptorRiding;
import com.talmetix.acmorph.server.VesperAbilities;
import com.talmetix.acmorph.server.WatcherAbilities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Central place for per-player morph questions: which morph a player holds
 * and what state that morph is in.
 *
 * <p>Each predicate reads the server-side state on the server and the
 * mirrored {@link ClientMorphData} on the client, through small private
 * client helpers that are only reached behind an {@code isClientSide} check.
 */
public final class MorphQuery {

    /** Fixed eye height for the Forsaken morph. */
    public static final float FORSAKEN_EYE_HEIGHT = 2.97f;

    /** Fixed eye height for a player riding a Candicorn morph. */
    public static final float CANDICORN_RIDER_EYE_HEIGHT = 2.9075f;

    /** Light level threshold used for darkness checks. */
    public static final int DARKNESS_LIGHT_THRESHOLD = 7;

    /** Light level at the block above the player's feet: the greater of
     * block light and the level's raw local brightness there. */
    public static int getLightLevel(Player player) {
        Level level = player.m_9236_();
        BlockPos head = player.m_20183_().m_7494_();
        return Math.max(level.m_45517_(LightLayer.BLOCK, head), level.m_46803_(head));
    }

    /**
     * Holds only static queries and is never instantiated.
     */
    private MorphQuery() {}

    /** Is this player currently holding any morph. Use {@link #getType}
     * instead when the specific morph matters. */
    public static boolean isMorphed(Player player) {
        // A null type is the only sign of "not morphed" on either side, so every type-specific
        // predicate below also returns false or its neutral value for unmorphed players.
        return getType(player) != null;
    }

    /**
     * Is this morphed player currently stunned. Always false for a player
     * that isn't morphed.
     */
    public static boolean isStunned(Player player) {
        if (!isMorphed(player)) return false;
        // The client reads the mirrored stun flag, while the server checks the STUNNED effect
        // directly, so the two can differ until the mirror is updated.
        if (player.m_9236_().f_46443_) return isStunnedClient(player);
        return player.m_21023_(ACEffectRegistry.STUNNED.get());
    }

    // Client-side twin of isStunned, only reached behind an isClientSide check.
    private static boolean isStunnedClient(Player player) {
        return ClientMorphData.isStunned(player.m_20148_());
    }

    /** Which morph this player is holding, or {@code null} - reads the
     * server's map on the server and the mirrored one on the client, so the
     * same call site works from either side. */
    public static MorphType getType(Player player) {
        if (player.m_9236_().f_46443_) return getTypeClient(player);
        // On the server, a Player that is not a ServerPlayer has no entry to look up and counts as
        // unmorphed.
        return player instanceof ServerPlayer sp ? MorphManager.getType(sp) : null;
    }

    // Only reached behind an isClientSide check in getType.
    private static MorphType getTypeClient(Player player) {
        return ClientMorphData.getType(player.m_20148_());
    }

    // --- pose / camera rules ---

    public static boolean isForsaken(Player player) {
        return getType(player) == MorphType.FORSAKEN;
    }

    /**
     * Whether this player's body should take the crouch pose. True for a
     * player without a morph; otherwise decided per morph type.
     */
    public static boolean posesCrouch(Player player) {
        MorphType type = getType(player);
        // Unmorphed players keep the normal crouch pose; only morphs opt out or narrow it.
        if (type == null) return true;
        return posesCrouch(player, type);
    }

    /** {@link #posesCrouch(Player)} for an already resolved morph type. */
    private static boolean posesCrouch(Player player, MorphType type) {
        return switch (type) {
            // Watcher only crouches while in shade form.
            case WATCHER -> isWatcherShade(player);
            case VALLUMRAPTOR, RAYCAT, GUMMY_BEAR, GINGERBREAD_MAN -> player.m_20096_() && !player.m_20072_();
            // Candicorn always crouches while riding; otherwise only on the
            // ground, out of water and without a passenger.
            case CANDICORN -> {
                // Riding is checked before the ground test, so a riding Candicorn crouches even in
                // water or mid-air.
                if (player.m_20159_()) yield true;
                yield player.m_20096_() && !player.m_20072_() && !player.m_20160_();
            }
            case FORSAKEN -> player.m_20096_();
            // Every morph not listed never takes the crouch pose.
            default -> false;
        };
    }

    private static boolean isWatcherShade(Player player) {
        if (player.m_9236_().f_46443_) return isWatcherShadeClient(player);
        return WatcherAbilities.isShade(player.m_20148_());
    }

    private static boolean isWatcherShadeClient(Player player) {
        return ClientMorphData.isWatcherShade(player.m_20148_());
    }

    // --- morph family / species predicate ---

    /** Is this entity a player holding a morph of the Magnetic Caves family. */
    public static boolean isMagneticMorph(Entity entity) {
        if (!(entity instanceof Player player)) return false;
        MorphType type = getType(player);
        // The null check must come first because an unmorphed player has no family to read.
        return type != null && type.family == MorphFamily.MAGNETIC_CAVES;
    }

    /** Is this entity a player holding one of the Deep One morphs - Deep One,
     * Deep One Knight, or Deep One Mage. */
    public static boolean isDeepOneMorph(Entity entity) {
        if (!(entity instanceof Player player)) return false;
        MorphType type = getType(player);
        return type == MorphType.DEEP_ONE || type == MorphType.DEEP_ONE_KNIGHT || type == MorphType.DEEP_ONE_MAGE;
    }

    /**
     * Is this entity a player holding an Abyssal Chasm morph other than the
     * Mine Guardian.
     */
    public static boolean isSeafloorDenizen(Entity entity) {
        if (!(entity instanceof Player player)) return false;
        MorphType type = getType(player);
        // Mine Guardian is excluded by name even though its family matches.
        return type != null && type.family == MorphFamily.ABYSSAL_CHASM && type != MorphType.MINE_GUARDIAN;
    }

    /**
     * Is this player's movement unaffected by water currents: every Abyssal
     * Chasm morph plus Golden Frog, Sweetish Fish, Radgill and Trilocaris.
     */
    public static boolean ignoresWaterCurrents(Player player) {
        MorphType type = getType(player);
        if (type == null) return false;
        if (type.family == MorphFamily.ABYSSAL_CHASM) return true;
        return type == MorphType.GOLDEN_FROG || type == MorphType.SWEETISH_FISH
                || type == MorphType.RADGILL || type == MorphType.TRILOCARIS;
    }

    /** {@link #ignoresWaterCurrents} plus Tremorzilla. */
    public static boolean ignoresFluidPush(Player player) {
        // Tremorzilla is added here but not to ignoresWaterCurrents, so it resists fluid push
        // while currents still apply to it.
        return ignoresWaterCurrents(player) || getType(player) == MorphType.TREMORZILLA;
    }

    /**
     * Is this player holding one of the kaiju morphs: Gum Worm, Hullbreaker,
     * Tremorzilla, Atlatitan or Luxtructosaurus.
     */
    public static boolean isKaijuMorph(Player player) {
        MorphType type = getType(player);
        return type == MorphType.GUM_WORM || type == MorphType.HULLBREAKER
                || type == MorphType.TREMORZILLA || type == MorphType.ATLATITAN
                || type == MorphType.LUXTRUCTOSAURUS;
    }

    /**
     * Is a current-ignoring player standing on the ground in flowing water,
     * with its eyes above the water.
     */
    public static boolean wadesThroughFlowingWater(Player player) {
        // The cheap morph and in-water checks run first, then the ground and eyes-in-water checks;
        // a player whose eyes are under water is swimming, not wading.
        if (!ignoresWaterCurrents(player) || !player.m_20069_()) return false;
        if (!player.m_20096_() || player.m_204029_(FluidTags.f_13131_)) return false;
        FluidState feet = player.m_9236_().m_6425_(player.m_20183_());
        // The fluid at the feet must be water and must not be a source block, so still water never
        // counts as flowing.
        return feet.m_205070_(FluidTags.f_13131_) && !feet.m_76170_();
    }

    /**
     * Does this player's morph entity type resist the Totem of Possession.
     */
    public static boolean resistsPossession(Entity entity) {
        if (!(entity instanceof Player player)) return false;
        MorphType type = getType(player);
        // Resistance comes from the morph's entity type tag, so it follows the tag data rather
        // than a list kept here.
        return type != null && type.entityType().m_204039_(ACTagRegistry.RESISTS_TOTEM_OF_POSSESSION);
    }

    // --- Underzealot burrow/dig (per-player) ---

    public static boolean isBurrowed(Player player) {
        // The type gate means stored burrow state is ignored once the player holds any other
        // morph.
        if (getType(player) != MorphType.UNDERZEALOT) return false;
        if (player.m_9236_().f_46443_) return isBurrowedClient(player);
        return MorphBurrow.isBuried(player.m_20148_());
    }

    private static boolean isBurrowedClient(Player player) {
        return ClientMorphData.isBurrowed(player.m_20148_());
    }

    /** The burrow dig anchor for this player, or null if there is none. */
    @Nullable
    public static Vec3 burrowAnchor(Player player) {
        // Unlike the other state queries, there is no morph type check here; the stored anchor is
        // returned as is.
        if (player.m_9236_().f_46443_) return burrowAnchorClient(player);
        return MorphBurrow.digAnchor(player.m_20148_());
    }

    private static Vec3 burrowAnchorClient(Player player) {
        return ClientMorphData.burrowAnchorFor(player.m_20148_());
    }

    public static boolean isCorrodentDigging(Player player) {
        if (getType(player) != MorphType.CORRODENT) return false;
        if (player.m_9236_().f_46443_) return isCorrodentDiggingClient(player);
        return CorrodentAbilities.isDigging(player.m_20148_());
    }

    private static boolean isCorrodentDiggingClient(Player player) {
        return ClientMorphData.isCorrodentDigging(player.m_20148_());
    }

    public static boolean isGumWormDigging(Player player) {
        if (getType(player) != MorphType.GUM_WORM) return false;
        if (player.m_9236_().f_46443_) return isGumWormDiggingClient(player);
        return GumWormAbilities.isDigging(player.m_20148_());
    }

    private static boolean isGumWormDiggingClient(Player player) {
        return ClientMorphData.isGumWormDigging(player.m_20148_());
    }

    public static boolean isGumWormLeaping(Player player) {
        if (getType(player) != MorphType.GUM_WORM) return false;
        if (player.m_9236_().f_46443_) return isGumWormLeapingClient(player);
        return GumWormAbilities.isLeaping(player.m_20148_());
    }

    private static boolean isGumWormLeapingClient(Player player) {
        return ClientMorphData.isGumWormLeaping(player.m_20148_());
    }

    // Vesper hang state.
    public static boolean isVesperHanging(Player player) {
        if (getType(player) != MorphType.VESPER) return false;
        if (player.m_9236_().f_46443_) return isVesperHangingClient(player);
        return VesperAbilities.isHanging(player.m_20148_());
    }

    private static boolean isVesperHangingClient(Player player) {
        return ClientMorphData.isVesperHanging(player.m_20148_());
    }

    // Sweetish Fish / Radgill / Lanternfish / Sea Pig / Tripodfish /
    // Gossamer Worm in-a-bucket state, all tracked by SweetishFishAbilities.
    public static boolean isFishBucketed(Player player) {
        MorphType type = getType(player);
        // All six types share one bucket flag in SweetishFishAbilities, so any other morph always
        // reads false.
        if (type != MorphType.SWEETISH_FISH && type != MorphType.RADGILL
                && type != MorphType.LANTERNFISH && type != MorphType.SEA_PIG
                && type != MorphType.TRIPODFISH && type != MorphType.GOSSAMER_WORM) return false;
        if (player.m_9236_().f_46443_) return isFishBucketedClient(player);
        return SweetishFishAbilities.isBucketed(player.m_20148_());
    }

    private static boolean isFishBucketedClient(Player player) {
        return ClientMorphData.isFishBucketed(player.m_20148_());
    }

    public static boolean isTripodfishStanding(Player player) {
        if (getType(player) != MorphType.TRIPODFISH) return false;
        if (player.m_9236_().f_46443_) return isTripodfishStandingClient(player);
        return TripodfishAbilities.isStanding(player.m_20148_());
    }

    private static boolean isTripodfishStandingClient(Player player) {
        return ClientMorphData.isTripodfishStanding(player.m_20148_());
    }

    // --- captured-by-Underzealot check (Vesper and Gloomoth victims) ---

    public static boolean isCapturedVictim(Player player) {
        MorphType type = getType(player);
        // Only Gloomoth and Vesper morphs can be captured victims.
        if (type != MorphType.GLOOMOTH && type != MorphType.VESPER) return false;
        Entity vehicle = player.m_20202_();
        // A holder counts either as a real Underzealot entity or as a player holding the
        // Underzealot morph.
        return vehicle instanceof UnderzealotEntity
                || (vehicle instanceof Player holder && getType(holder) == MorphType.UNDERZEALOT);
    }

    // --- ride mirroring predicates ---

    /** The Candicorn-morphed player that is this player's first passenger,
     * or null. */
    public static Player candicornSteedOf(Player rider) {
        // Looks at the first passenger, so the rider here is the Candicorn player's passenger seen
        // from the passenger's own view.
        Entity steed = rider.m_146895_();
        return steed instanceof Player sp && getType(sp) == MorphType.CANDICORN ? sp : null;
    }

    /** The drive yaw of a Tremorsaurus-morphed mount, or null if this player
     * isn't one or has no ride state. Server reads {@link TremorsaurusRiding}
     * directly; the client reads the mirror in {@link ClientMorphData}. */
    public static Float tremorsaurusDriveYaw(Player mount) {
        if (getType(mount) != MorphType.TREMORSAURUS) return null;
        if (mount.m_9236_().f_46443_) return tremorsaurusDriveYawClient(mount);
        return TremorsaurusRiding.driveYaw(mount.m_20148_());
    }

    private static Float tremorsaurusDriveYawClient(Player mount) {
        ClientMorphData.TremorsaurusRide ride = ClientMorphData.getTremorsaurusRide(mount.m_20148_());
        return ride == null ? null : ride.driveYaw;
    }

    /** Same as {@link #tremorsaurusDriveYaw} for Tremorzilla, backed by
     * {@link TremorzillaRiding} and its {@link ClientMorphData} mirror. */
    public static Float tremorzillaDriveYaw(Player mount) {
        if (getType(mount) != MorphType.TREMORZILLA) return null;
        if (mount.m_9236_().f_46443_) return tremorzillaDriveYawClient(mount);
        return TremorzillaRiding.driveYaw(mount.m_20148_());
    }

    private static Float tremorzillaDriveYawClient(Player mount) {
        ClientMorphData.TremorzillaRide ride = ClientMorphData.getTremorzillaRide(mount.m_20148_());
        return ride == null ? null : ride.driveYaw;
    }

    /** Is this Tremorzilla-morphed player currently firing. */
    public static boolean isTremorzillaFiring(Player player) {
        if (getType(player) != MorphType.TREMORZILLA) return false;
        if (player.m_9236_().f_46443_) return isTremorzillaFiringClient(player);
        return TremorzillaAbilities.isFiring(player.m_20148_());
    }

    private static boolean isTremorzillaFiringClient(Player player) {
        return ClientMorphData.isTremorzillaFiring(player.m_20148_());
    }

    /** How far this Tremorzilla's spikes are down; 0 for any other player. */
    public static float tremorzillaSpikesDown(Player player) {
        if (getType(player) != MorphType.TREMORZILLA) return 0f;
        if (player.m_9236_().f_46443_) return tremorzillaSpikesDownClient(player);
        return TremorzillaAbilities.spikesDown(player.m_20148_());
    }

    private static float tremorzillaSpikesDownClient(Player player) {
        return ClientMorphData.tremorzillaSpikesDown(player.m_20148_());
    }

    /** The Tremorzilla-morphed player this player is riding, or null. */
    public static Player tremorzillaMountOf(Player rider) {
        Entity steed = rider.m_20202_();
        return steed instanceof Player sp && getType(sp) == MorphType.TREMORZILLA ? sp : null;
    }

    /** The Tremorsaurus-morphed player this player is riding, or null. */
    public static Player tremorsaurusMountOf(Player rider) {
        Entity steed = rider.m_20202_();
        return steed instanceof Player sp && getType(sp) == MorphType.TREMORSAURUS ? sp : null;
    }

    /** Atlatitan's counterpart to {@link #tremorsaurusDriveYaw}; null unless
     * the mount is actually being ridden. */
    public static Float atlatitanDriveYaw(Player mount) {
        if (getType(mount) != MorphType.ATLATITAN) return null;
        if (mount.m_9236_().f_46443_) return atlatitanDriveYawClient(mount);
        return AtlatitanRiding.driveYaw(mount.m_20148_());
    }

    private static Float atlatitanDriveYawClient(Player mount) {
        ClientMorphData.AtlatitanRide ride = ClientMorphData.getAtlatitanRide(mount.m_20148_());
        // The client also returns null when the mirrored ride is not marked as ridden, which keeps
        // the stale drive yaw of a dismounted ride out.
        return ride == null || !ride.ridden ? null : ride.driveYaw;
    }

    /** The rear lift of an Atlatitan's stomp, following a sine over 30 ticks
     * smoothed with {@code ACMath.smin}; 0 when not stomping. */
    public static float atlatitanStompRear(Player mount) {
        if (getType(mount) != MorphType.ATLATITAN) return 0f;
        // A negative tick means no stomp is running.
        int tick = mount.m_9236_().f_46443_ ? atlatitanStompTickClient(mount) : AtlatitanAbilities.stompTick(mount.m_20148_());
        if (tick < 0) return 0f;
        // The tick is shifted by one and clamped to 0..30. For example, tick 0 gives i = 1 and
        // sin(π/30) ≈ 0.10; tick 14 gives i = 15 and sin(π/2) = 1; tick 29 and later give i = 30
        // and sin(π) = 0.
        float i = Mth.m_14036_(tick + 1, 0, 30);
        // smin softly limits the sine peak against 1.0 with a blend width of 0.1.
        return ACMath.smin((float) Math.sin(i / 30.0F * Math.PI), 1.0F, 0.1F);
    }

    private static int atlatitanStompTickClient(Player mount) {
        return ClientMorphData.atlatitanStompTick(mount.m_20148_());
    }

    /**
     * Same as {@link #tremorsaurusDriveYaw} for Subterranodon, backed by
     * {@link SubterranodonRiding} and its {@link ClientMorphData} mirror.
     */
    public static Float subterranodonDriveYaw(Player mount) {
        if (getType(mount) != MorphType.SUBTERRANODON) return null;
        if (mount.m_9236_().f_46443_) return subterranodonDriveYawClient(mount);
        return SubterranodonRiding.driveYaw(mount.m_20148_());
    }

    private static Float subterranodonDriveYawClient(Player mount) {
        ClientMorphData.SubterranodonRide ride = ClientMorphData.getSubterranodonRide(mount.m_20148_());
        return ride == null ? null : ride.driveYaw;
    }

    /**
     * Is this Subterranodon-morphed player currently flying.
     */
    public static boolean isSubterranodonFlying(Player player) {
        if (getType(player) != MorphType.SUBTERRANODON) return false;
        if (player.m_9236_().f_46443_) return ClientMorphData.isSubterranodonFlying(player.m_20148_());
        return SubterranodonAbilities.isFlying(player.m_20148_());
    }

    /**
     * This Subterranodon's flight value; 0 for any other player.
     */
    public static float subterranodonFlight(Player mount) {
        if (getType(mount) != MorphType.SUBTERRANODON) return 0f;
        if (mount.m_9236_().f_46443_) return ClientMorphData.getSubterranodonFlight(mount.m_20148_());
        return SubterranodonAbilities.getFlight(mount.m_20148_());
    }

    /** The Subterranodon-morphed player this player is riding, or null. */
    public static Player subterranodonMountOf(Player rider) {
        Entity steed = rider.m_20202_();
        return steed instanceof Player sp && getType(sp) == MorphType.SUBTERRANODON ? sp : null;
    }

    /** The player carried by this Subterranodon-morphed player, seen from
     * the mount's end, or null. */
    public static Player subterranodonCarriedRider(Entity mount) {
        // Any non-player, a player without a passenger, or a non-Subterranodon yields null.
        if (!(mount instanceof Player sp) || !sp.m_20160_() || getType(sp) != MorphType.SUBTERRANODON) return null;
        // A non-player passenger yields null, so only carried players get a carry box.
        return sp.m_146895_() instanceof Player rider ? rider : null;
    }

    /** The carrying mount's box, reaching down far enough to take in the
     * carried rider's height. */
    public static AABB subterranodonCarryBox(Player mount, Player rider) {
        // Only the bottom grows. For example, a rider 1.8 tall stretches the mount's box 2.3
        // blocks downward.
        return mount.m_20191_().m_82363_(0.0, -0.5 - rider.m_20206_(), 0.0);
    }

    /** A formed Magnetron's box: its own box raised to cover the construct
     * standing on top of it. */
    public static AABB magnetronConstructBox(Player player) {
        AABB own = player.m_20191_();
        // The top is always measured from the box bottom. For example, a bottom at y = 64 gives a
        // top at 67 plus the Magnetron morph height.
        double parasiteTop = own.f_82289_ + 3.0 + MorphType.MAGNETRON.height;
        // When the own box already reaches that top, it is reused unchanged.
        return parasiteTop <= own.f_82292_ ? own
                : new AABB(own.f_82288_, own.f_82289_, own.f_82290_, own.f_82291_, parasiteTop, own.f_82293_);
    }

    /** The extra collision box a morphed player brings, or null: a
     * Subterranodon's carry box, or a formed Magnetron's construct box when
     * it fits where the player is. */
    @Nullable
    public static AABB morphCollisionBox(Entity entity) {
        if (!(entity instanceof Player player)) return null;
        // A carried rider takes precedence, so a Subterranodon carry box is returned before any
        // Magnetron check.
        Player rider = subterranodonCarriedRider(player);
        if (rider != null) return subterranodonCarryBox(player, rider);
        if (getType(player) != MorphType.MAGNETRON || !isMagnetronFormed(player)) return null;
        AABB construct = magnetronConstructBox(player);
        // The box is shrunk by 1e-07 before the level collision query, so faces that only touch
        // neighbouring blocks are not counted. The construct box is returned only when that query
        // passes; otherwise the result is null.
        return player.m_9236_().m_45756_(player, construct.m_82406_(1e-07)) ? construct : null;
    }

    /** Same server/client split as {@link #tremorsaurusDriveYaw}, for
     * Vallumraptor - see {@link VallumraptorRiding}. */
    public static Float vallumraptorDriveYaw(Player mount) {
        if (getType(mount) != MorphType.VALLUMRAPTOR) return null;
        if (mount.m_9236_().f_46443_) return vallumraptorDriveYawClient(mount);
        return VallumraptorRiding.driveYaw(mount.m_20148_());
    }

    private static Float vallumraptorDriveYawClient(Player mount) {
        ClientMorphData.VallumraptorRide ride = ClientMorphData.getVallumraptorRide(mount.m_20148_());
        return ride == null ? null : ride.driveYaw;
    }

    /** The Vallumraptor-morphed player this player is riding, or null. */
    public static Player vallumraptorMountOf(Player rider) {
        Entity steed = rider.m_20202_();
        return steed instanceof Player sp && getType(sp) == MorphType.VALLUMRAPTOR ? sp : null;
    }

    /** The Atlatitan-morphed player this player is riding, or null. */
    public static Player atlatitanMountOf(Player rider) {
        Entity steed = rider.m_20202_();
        return steed instanceof Player sp && getType(sp) == MorphType.ATLATITAN ? sp : null;
    }

    /** Is this Magnetron-morphed player currently formed - same
     * server/client split as {@link #isBurrowed}, backed by
     * {@link MagnetronAbilities}. */
    public static boolean isMagnetronFormed(Player player) {
        if (getType(player) != MorphType.MAGNETRON) return false;
        if (player.m_9236_().f_46443_) return isMagnetronFormedClient(player);
        return MagnetronAbilities.isFormed(player.m_20148_());
    }

    private static boolean isMagnetronFormedClient(Player player) {
        return ClientMorphData.isMagnetronFormed(player.m_20148_());
    }

    /** Ferrouslime's size scalar; 1 for any other player. Backed by
     * {@link FerrouslimeAbilities} on the server and its
     * {@link ClientMorphData} mirror on the client. */
    public static float ferrouslimeSize(Player player) {
        if (getType(player) != MorphType.FERROUSLIME) return 1f;
        if (player.m_9236_().f_46443_) return ferrouslimeSizeClient(player);
        return FerrouslimeAbilities.slimeSize(player.m_20148_());
    }

    private static float ferrouslimeSizeClient(Player player) {
        return ClientMorphData.ferrouslimeSize(player.m_20148_());
    }

    /** Is this Deep One-family morph (Deep One/Knight/Mage) submerged and
     * off the ground, so it uses its swimming eye position. */
    public static boolean isDeepOneSwimming(Player player) {
        MorphType type = getType(player);
        if (type != MorphType.DEEP_ONE && type != MorphType.DEEP_ONE_KNIGHT && type != MorphType.DEEP_ONE_MAGE) {
            return false;
        }
        // All three Deep One types use the same submerged test from DeepOneAbilities. Standing on
        // the ground keeps the normal eye height even when submerged.
        return DeepOneAbilities.isMageSubmerged(player) && !player.m_20096_();
    }

    public static float morphEyeHeight(MorphType type, Player player) {
        // While hanging, the eye offset is mirrored from the top of the body, height minus
        // eyeHeight.
        if (type == MorphType.VESPER && isVesperHanging(player)) {
            return type.height - type.eyeHeight;
        }
        if (type == MorphType.MAGNETRON && isMagnetronFormed(player)) {
            // The formed construct raises the eyes by three blocks.
            return type.eyeHeight + 3.0F;
        }
        if (type == MorphType.FERROUSLIME) {
            // Scales with the slime's current size.
            return FERROUSLIME_EYE_HEIGHT_FRACTION * type.height * ferrouslimeSize(player);
        }
        // Tripodfish only uses the fixed standing height while standing; otherwise it falls
        // through to its own eye height.
        if (type == MorphType.TRIPODFISH && isTripodfishStanding(player)) {
            return TRIPODFISH_STANDING_HEIGHT;
        }
        // This runs after the type-specific cases, so it only applies to the Deep One types, which
        // have none above.
        if (isDeepOneSwimming(player)) {
            // Per-type swimming height, scaled down to eye level.
            float swimHeight = type == MorphType.DEEP_ONE ? 0.99f : (type == MorphType.DEEP_ONE_KNIGHT ? 1.30f : 1.5f);
            return swimHeight * DEEP_ONE_SWIM_MODEL_SCALE;
        }
        return type.eyeHeight;
    }

    // Eye height of a standing Tripodfish.
    private static final float TRIPODFISH_STANDING_HEIGHT = 1.2750001F;

    private static final float DEEP_ONE_SWIM_MODEL_SCALE = 0.85F;  // Deep One swim eye fraction
    private static final float FERROUSLIME_EYE_HEIGHT_FRACTION = 0.625F;

    /** Eye height for this player: the morph's eye height if morphed,
     * otherwise {@code defaultHeight}. */
    public static float getEyeHeight(Player player, float defaultHeight) {
        MorphType type = getType(player);
        // Unmorphed players get the caller's default unchanged.
        return type == null ? defaultHeight : morphEyeHeight(type, player);
    }
}

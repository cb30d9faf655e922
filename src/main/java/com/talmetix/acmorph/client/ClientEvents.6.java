package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.client.model.BoundroidWinchModel;
import com.github.alexmodguy.alexscaves.client.model.TremorzillaModel;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphMineAnchorEntity;
import com.talmetix.acmorph.network.CorrodentDigRequestMessage;
import com.talmetix.acmorph.network.GumWormDigRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SauropodStepMessage;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.GumWormAbilities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public final class ClientEvents {

    /* ---------- mine guardian chain ---------- */

    private static void haulMineGuardianChain(Player player) {
        // The chain never hauls a player in any of these states.
        if (player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_() || player.m_5833_()) {
            return;
        }
        MorphMineAnchorEntity anchor = null;
        // Searches 96 blocks around the player and takes the first anchor whose guardian is this
        // player. When there is none, nothing happens.
        for (Entity entity : player.m_9236_().m_6249_(player,
                player.m_20191_().m_82400_(96.0), e -> e instanceof MorphMineAnchorEntity)) {
            MorphMineAnchorEntity candidate = (MorphMineAnchorEntity) entity;
            if (candidate.getGuardian() == player) {
                anchor = candidate;
                break;
            }
        }
        if (anchor == null) {
            return;
        }
        int length = anchor.getChainLength();
        double distance = player.m_20270_(anchor);
        // In water the chain holds the player at its length with a slight sway; elsewhere at 5 blocks.
        // The player is only pulled once beyond that distance.
        double goal = player.m_20072_()
                ? length + Math.sin(anchor.f_19797_ * 0.1F + length * 0.5F) * 0.25
                : 5.0D;
        if (distance <= goal) {
            return;
        }
        Vec3 pull = anchor.getChainFrom(1.0F).m_82546_(player.m_20182_());
        // Only pulls longer than 1 are normalised, so a short pull stays short and is never
        // stretched up to unit length.
        if (pull.m_82553_() > 1.0) {
            pull = pull.m_82541_();
        }
        // Velocity keeps 80% of its old value and adds the pull scaled by min(distance - goal, 1)
        // * 0.1. With a unit pull, 3 blocks past the goal adds 0.1 per tick, and 0.4 past it adds
        // 0.04, so the tug eases in near the goal.
        player.m_20256_(player.m_20184_().m_82490_(0.8D).m_82549_(pull.m_82490_(Math.min(distance - goal, 1.0) * 0.1)));
    }

    /**
     * Moves the player up out of a motion-blocking block, or down onto the ground below when standing
     * over open space.
     */
    private static void snapBurrowedToGround(Player player) {
        Level level = player.m_9236_();
        BlockPos at = player.m_20183_();
        if (level.m_8055_(at).m_280296_()) {
            // Climbs at most 2 blocks. If both are blocked, the player is left in place.
            for (int up = 1; up <= 2; up++) {
                BlockPos pos = at.m_6630_(up);
                if (!level.m_8055_(pos).m_280296_()) {
                    player.m_6034_(player.m_20185_(), pos.m_123342_(), player.m_20189_());
                    return;
                }
            }
        } else if (!level.m_8055_(at.m_7495_()).m_280296_()) {
            // Scans up to 8 blocks down for an open block resting on a blocking one. If none is
            // found, the player is not moved.
            for (int down = 1; down <= 8; down++) {
                BlockPos pos = at.m_6625_(down);
                if (level.m_8055_(pos.m_7495_()).m_280296_() && !level.m_8055_(pos).m_280296_()) {
                    player.m_6034_(player.m_20185_(), pos.m_123342_(), player.m_20189_());
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTickEnd(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.CLIENT) {
            return;
        }
        Player player = event.player;
        // The dig and leap state lives in static fields, so it is driven only for the player this
        // client controls.
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT) {
            clampCorrodentDig(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GUM_WORM) {
            clampGumWormDig(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.SUBTERRANODON) {
            clampSubterranodonCarry(player);
        }
    }

    // While a carried player overlaps solid terrain, lift the carrying Subterranodon a little each tick.
    private static void clampSubterranodonCarry(Player mount) {
        if (!(mount.m_146895_() instanceof Player rider)) {
            return;
        }
        if (isSubterranodonRiderInWall(mount, rider)) {
            // Adds 0.2 upward each tick until the rider no longer overlaps terrain.
            mount.m_20256_(mount.m_20184_().m_82520_(0, 0.2, 0));
        }
    }

    private static boolean isSubterranodonRiderInWall(Player mount, Player rider) {
        // A rider with f_19794_ set is never treated as stuck.
        if (rider.f_19794_) {
            return false;
        }
        Level level = mount.m_9236_();
        float width = rider.m_6972_(Pose.STANDING).f_20377_ * 0.8F;
        // A 1e-6-high slice half a block above the rider's position, at 80% of the standing width,
        // so merely brushing a side wall does not count.
        AABB box = AABB.m_165882_(rider.m_20182_().m_82520_(0, 0.5, 0), width, 1.0E-6, width);
        return BlockPos.m_121921_(box).anyMatch(pos -> {
            BlockState state = level.m_8055_(pos);
            // The block's collision shape must actually overlap the slice. A block whose shape
            // does not reach that height does not count.
            return !state.m_60795_() && state.m_60828_(level, pos) && Shapes.m_83157_(
                    state.m_60812_(level, pos).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(box), BooleanOp.f_82689_);
        });
    }

    /* ---------- corrodent burrow drive ---------- */

    private static final int WDIG_OFF = 0;
    private static final int WDIG_IN = 1;
    private static final int WDIG_UNDER = 2;
    private static final int WDIG_OUT = 3;
    private static final double CORRODENT_DIG_VERTICAL_SPEED = 0.15;
    private static final double CORRODENT_DIG_HORIZONTAL_SPEED = 0.25;
    private static final int CORRODENT_DIG_TRANSITION_MAX = 40;
    private static final double CORRODENT_FEAR_RETREAT_SPEED = 0.14;
    private static int corrodentDigPhase = WDIG_OFF;
    private static int corrodentDigTimer = 0;
    private static final int CORRODENT_DIG_MAX_TICKS = 20 * 30; // cancel after this no matter what
    private static final double CORRODENT_SURFACE_CANCEL_REACH = 1.0; // blocks above the eye
    private static int corrodentDigUnderTicks = 0;
    private static boolean corrodentDigSubmerged = false;
    private static final double CORRODENT_DIG_TRANSITION_SPEED = 0.14;

    private static void pressCorrodentDig(Player player) {
        switch (corrodentDigPhase) {
            case WDIG_OFF -> {
                // No dig can start while the corrodent is afraid, and none can start during the
                // cooldown below.
                if (isLocalCorrodentAfraid(player) || !canStartCorrodentDig(player)) {
                    return;
                }
                // Compared against the time stored in endLocalCorrodentDig, which adds a 300-tick
                // cooldown.
                if (player.m_9236_().m_46467_() < corrodentDigReadyAt) {
                    return; // still on cooldown
                }
                corrodentDigPhase = WDIG_IN;
                corrodentDigTimer = 0;
                ClientMorphData.setCorrodentDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new CorrodentDigRequestMessage(true));
            }
            case WDIG_IN -> {
                // A second press during the descent turns it straight into the rise.
                corrodentDigPhase = WDIG_OUT;
                corrodentDigTimer = 0;
            }
            case WDIG_UNDER -> {
                // While underground, a press only starts the rise near the surface; otherwise it
                // is ignored.
                if (corrodentNearSurface(player)) {
                    corrodentDigPhase = WDIG_OUT;
                    corrodentDigTimer = 0;
                }
            }
            // Presses during the rise are ignored.
            default -> {
                break;
            }
        }
    }

    /**
     * Whether the head is already in terrain, or the feet block (or, when on the ground, the block
     * below) is something the corrodent can dig into.
     */
    private static boolean canStartCorrodentDig(Player player) {
        Level level = player.m_9236_();
        BlockPos feet = player.m_20183_();
        return corrodentHeadInTerrain(player)
                || isDiggableGround(level, feet)
                || (player.m_20096_() && isDiggableGround(level, feet.m_7495_()));
    }

    private static boolean isDiggableGround(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Blocks with an empty collision shape never count as ground, even if they are otherwise
        // diggable.
        return !state.m_60812_(level, pos).m_83281_() && CorrodentAbilities.canDigThrough(state);
    }

    /**
     * True while a thin slice at the player's eye height overlaps solid terrain.
     */
    private static boolean corrodentHeadInTerrain(Player player) {
        Level level = player.m_9236_();
        float width = player.m_20205_() * 0.8f;
        AABB head = AABB.m_165882_(player.m_146892_(), width, 1.0E-6, width);
        return BlockPos.m_121921_(head).anyMatch(pos -> {
            BlockState state = level.m_8055_(pos);
            return !state.m_60795_() && state.m_60828_(level, pos)
                    && Shapes.m_83157_(state.m_60812_(level, pos).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(head), BooleanOp.f_82689_);
        });
    }

    private static void tickLocalCorrodentDig(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        player.f_19794_ = true;
        switch (corrodentDigPhase) {
            case WDIG_IN -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                player.m_20334_(0, -CORRODENT_DIG_TRANSITION_SPEED, 0);
                if (corrodentHeadInTerrain(player)) {
                    corrodentDigSubmerged = true; // has actually plunged below the surface
                }
                // The timer is pre-incremented, so without a plunge the descent lasts 41 ticks
                // before it is treated as underground anyway.
                if (corrodentDigSubmerged || ++corrodentDigTimer > CORRODENT_DIG_TRANSITION_MAX) {
                    corrodentDigPhase = WDIG_UNDER;
                    corrodentDigTimer = 0;
                    corrodentDigUnderTicks = 0;
                }
            }
            case WDIG_UNDER -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                // Once 600 ticks (30 s at 20 tps) have been spent underground, the dig is forced
                // into the rise, whatever keys are held.
                if (++corrodentDigUnderTicks > CORRODENT_DIG_MAX_TICKS) {
                    corrodentDigPhase = WDIG_OUT;
                    corrodentDigTimer = 0;
                    break;
                }
                double vx = 0.0, vy = 0.0, vz = 0.0;
                // The first key wins when both are held. With neither held, the vertical speed is
                // 0.
                if (mc.f_91066_.f_92089_.m_90857_()) {
                    vy = CORRODENT_DIG_VERTICAL_SPEED;
                } else if (mc.f_91066_.f_92090_.m_90857_()) {
                    vy = -CORRODENT_DIG_VERTICAL_SPEED;
                }
                Vec3 drive = corrodentDigDrive(player);
                vx = drive.f_82479_;
                vz = drive.f_82481_;
                player.m_20334_(vx, vy, vz);
            }
            case WDIG_OUT -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                player.m_20334_(0, CORRODENT_DIG_TRANSITION_SPEED, 0);
                // Once the check in the else branch holds, the rise ends at once. Until then, the
                // timer counts only the ticks where it fails, so the rise also ends after 41 such
                // ticks.
                if (!player.m_9236_().m_45756_(player, player.m_20191_()) && ++corrodentDigTimer > CORRODENT_DIG_TRANSITION_MAX) {
                    endLocalCorrodentDig(player);
                } else if (player.m_9236_().m_45756_(player, player.m_20191_())) {
                    endLocalCorrodentDig(player);
                }
            }
            default -> {
                break;
            }
        }
    }

    private static float tickLocalSauropodStride(Player player, MorphType type, boolean wantsToMove) {
        boolean whip = type == MorphType.ATLATITAN ? ClientMorphData.isAtlatitanWhipping(player.m_20148_())
                : ClientMorphData.isLuxtructosaurusWhipping(player.m_20148_());
        SauropodGait.advanceIntent(player, whip, wantsToMove);
        // Counts as moving above a speed of 0.003, or whenever m_20160_ holds.
        boolean moving = player.m_20184_().m_82553_() > 0.003 || player.m_20160_();
        // tell the server when a foot lands
        if (SauropodGait.takeFootPlant(player.m_20148_(), player.m_20096_(), moving)) {
            MorphNetwork.CHANNEL.sendToServer(new SauropodStepMessage());
        }
        return SauropodGait.gate(player.m_20148_());
    }

    /**
     * Horizontal drive vector from the movement input, turned by the player's yaw.
     */
    private static Vec3 corrodentDigDrive(Player player) {
        float forward = 0f;
        float strafe = 0f;
        if (player instanceof LocalPlayer lp && lp.f_108618_ != null) {
            forward = lp.f_108618_.f_108567_;
            strafe = lp.f_108618_.f_108566_;
        }
        // With no input, the horizontal drive is zero, so the player stops rather than drifting.
        if (forward == 0f && strafe == 0f) {
            return Vec3.f_82478_;
        }
        double yawRad = Math.toRadians(player.m_146908_());
        // The input is laid out as (strafe, 0, forward) and rotated by the negated yaw into world
        // space.
        Vec3 wish = new Vec3(strafe, 0, forward).m_82524_((float) -yawRad);
        // Normalised so diagonal input is not faster: (1, 0, 1) has length 1.414, becomes 1, and
        // yields 0.25 per tick. The threshold avoids normalising a near-zero vector.
        if (wish.m_82556_() > 1.0E-6) {
            wish = wish.m_82541_();
        }
        return wish.m_82490_(CORRODENT_DIG_HORIZONTAL_SPEED);
    }

    /**
     * Starts at Long.MIN_VALUE so the cooldown check never blocks the first dig; it is set only
     * when a dig ends.
     */
    private static long corrodentDigReadyAt = Long.MIN_VALUE;

    /**
     * Ends the burrow: resets local state, starts the cooldown, restores gravity and tells the server.
     */
    private static void endLocalCorrodentDig(Player player) {
        corrodentDigPhase = WDIG_OFF;
        corrodentDigTimer = 0;
        corrodentDigUnderTicks = 0;
        corrodentDigSubmerged = false;
        corrodentDigSafePos = null;
        corrodentDigReadyAt = player.m_9236_().m_46467_() + 300; // ~15s at 20tps
        player.m_20242_(false);
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0f;
        ClientMorphData.setCorrodentDigging(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new CorrodentDigRequestMessage(false));
    }

    private static Vec3 corrodentDigSafePos = null; // last verified safe spot (underground)

    /**
     * While digging, snaps the player back to the last safe spot and stops it whenever it overlaps
     * undiggable blocks or leaves the terrain it had plunged into.
     */
    private static void clampCorrodentDig(Player player) {
        if (corrodentDigPhase == WDIG_OFF) {
            // Cleared whenever no dig is running, so a spot from an earlier dig is never snapped
            // back to.
            corrodentDigSafePos = null;
            return;
        }
        // The safe spot is recorded only on ticks without overlap. If the first overlap comes
        // before any spot is recorded, only the velocity is zeroed.
        if (intersectsUndiggable(player) || leavingCorrodentTerrain(player)) {
            if (corrodentDigSafePos != null) {
                player.m_6034_(corrodentDigSafePos.f_82479_, corrodentDigSafePos.f_82480_, corrodentDigSafePos.f_82481_);
            }
            player.m_20256_(Vec3.f_82478_);
        } else {
            corrodentDigSafePos = player.m_20182_();
        }
    }

    /**
     * True once a submerged dig has brought the head back out of the terrain.
     */
    private static boolean leavingCorrodentTerrain(Player player) {
        // Only counts after the head has actually been in terrain. Otherwise the open-air descent
        // at the start of a dig would trigger the snap-back at once.
        return corrodentDigPhase == WDIG_UNDER && corrodentDigSubmerged && !corrodentHeadInTerrain(player);
    }

    /**
     * Whether the first non-solid block above the feet is within reach of the eyes.
     */
    private static boolean corrodentNearSurface(Player player) {
        Level level = player.m_9236_();
        BlockPos.MutableBlockPos at = player.m_20183_().m_122032_();
        int top = level.m_151558_();
        // climb through the contiguous solid terrain above the feet
        while (at.m_123342_() < top && level.m_8055_(at).m_60828_(level, at)) {
            at.m_122184_(0, 1, 0);
        }
        // Measures from the eye height to the bottom of the first non-solid block. For example, an
        // eye at 60.6 and an open block at 61 gives 0.4, which is within the 1-block reach.
        return at.m_123342_() - player.m_20188_() <= CORRODENT_SURFACE_CANCEL_REACH;
    }

    /**
     * Whether the player's box overlaps a block the corrodent cannot dig through.
     */
    private static boolean intersectsUndiggable(Player player) {
        Level level = player.m_9236_();
        // Grown by 0.001 so blocks that only touch the box faces are also caught.
        AABB box = player.m_20191_().m_82406_(1.0E-3);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            // Air and diggable blocks are skipped before the costlier shape test.
            if (state.m_60795_() || CorrodentAbilities.canDigThrough(state)) {
                continue;
            }
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_() && Shapes.m_83157_(shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(box), BooleanOp.f_82689_)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocalCorrodentAfraid(Player player) {
        // Fear applies only while no dig is running.
        return corrodentDigPhase == WDIG_OFF
                && ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT
                && ClientMorphData.isCorrodentAfraid(player.m_20148_());
    }

    /**
     * While afraid, drives the corrodent horizontally away from the fear source, keeping its vertical motion.
     */
    private static void tickLocalCorrodentFear(Player player) {
        if (!isLocalCorrodentAfraid(player)) {
            return;
        }
        Vec3 away = corrodentFearRetreatDir(player);
        Vec3 motion = player.m_20184_();
        // Only the horizontal components are replaced; the vertical motion is kept so falling and
        // jumping still work.
        player.m_20334_(away.f_82479_ * CORRODENT_FEAR_RETREAT_SPEED, motion.f_82480_,
                away.f_82481_ * CORRODENT_FEAR_RETREAT_SPEED);
    }

    /**
     * Horizontal unit vector pointing away from the tracked
     * {@link ClientMorphData#getCorrodentFearSource fear source} when known, else opposite the
     * player's own look direction.
     */
    private static Vec3 corrodentFearRetreatDir(Player player) {
        BlockPos src = ClientMorphData.getCorrodentFearSource(player.m_20148_());
        if (src != null) {
            // Measures from the block centre (+0.5) and ignores height, so the retreat stays
            // horizontal.
            Vec3 away = new Vec3(player.m_20185_() - (src.m_123341_() + 0.5), 0, player.m_20189_() - (src.m_123343_() + 0.5));
            // When the player stands almost on the source's centre, the direction is undefined, so
            // the look-based fallback is used.
            if (away.m_82556_() > 1.0E-4) {
                return away.m_82541_();
            }
        }
        Vec3 view = player.m_20154_();
        Vec3 horiz = new Vec3(-view.f_82479_, 0, -view.f_82481_);
        // Looking straight up or down leaves no horizontal component, so a fixed direction is used
        // instead.
        return horiz.m_82556_() > 1.0E-4 ? horiz.m_82541_() : new Vec3(0, 0, 1);
    }

    /* ---------- gum worm dig drive ---------- */

    private static int gumWormDigPhase = WDIG_OFF;
    private static int gumWormDigTimer = 0;
    private static Vec3 gumWormDigSafePos = null;
    private static final double GUM_WORM_DIG_TRANSITION_SPEED = 0.25;
    private static final double GUM_WORM_DIG_VERTICAL_SPEED = 0.42;
    private static final double GUM_WORM_DIG_HORIZONTAL_SPEED = 0.42;
    private static final int GUM_WORM_DIG_TRANSITION_MAX = 40;
    private static final double GUM_WORM_BREACH_SPEED = 0.2;
    private static final int WLEAP_OFF = 0;
    private static final int WLEAP_ASCEND = 1;
    private static final int WLEAP_ARC = 2;
    private static int gumWormLeapPhase = WLEAP_OFF;
    private static int gumWormLeapTicks = 0;
    private static float gumWormLeapYaw = 0.0F;
    private static final int GUM_WORM_LEAP_TIME = 30;
    private static final double GUM_WORM_LEAP_VERTICAL_SPEED = 1.3;
    private static final double GUM_WORM_LEAP_FORWARD_SPEED = 1.2;
    private static final double GUM_WORM_LEAP_DESCENT_SCALE = 0.5;
    private static final double GUM_WORM_LEAP_ASCENT_SPEED = 0.9;
    private static final int GUM_WORM_LEAP_ASCENT_MAX = 40;
    private static final int GUM_WORM_LEAP_SURFACE_RANGE = 20;
    private static final int GUM_WORM_LEAP_GROUND_GRACE = 5;
    private static float gumWormRideHeading;
    private static boolean gumWormRideHeadingSet;
    private static float gumWormLeapHeading;
    private static final double GUM_WORM_RIDE_ACCEL = 0.75;
    private static final double GUM_WORM_RIDE_CONTROL_DAMPING = 0.9;
    private static final double GUM_WORM_RIDE_TRAVEL_DECAY = 0.8;
    private static final double GUM_WORM_RIDE_AHEAD = 10.0;
    private static final float GUM_WORM_RIDE_TURN_CAP = 25.0F;
    private static final double GUM_WORM_RIDE_CLIMB = 0.4;
    private static final double GUM_WORM_RIDE_SETTLE = 0.8;
    private static final double GUM_WORM_RIDE_LEAP_VERTICAL = 1.5;
    private static final double GUM_WORM_RIDE_LEAP_FORWARD = 1.0;
    private static final double GUM_WORM_RIDE_MAX_DESCENT = 1.5;
    private static double gumWormRideSpeed;
    private static boolean tremorsaurusBuckHeld;
    private static boolean tremorzillaBuckHeld;
    private static boolean atlatitanBuckHeld;
    private static boolean subterranodonBuckHeld;
    private static boolean vallumraptorBuckHeld;
    private static boolean tremorzillaRideBeamKeyHeld;
    private static int gumWormRideLeapTicks;
    private static int gumWormRideLeapSpan;
    private static final double MINE_GUARDIAN_SCAN_REACH = 8.0;
    private static final double MINE_GUARDIAN_SCAN_SPREAD = 3.0;
    private static final int MINE_GUARDIAN_SCAN_INTERVAL = 5;

    private static void pressGumWormDig(Player player) {
        // No dig can be started or reversed while the gum worm is ridden.
        if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
            return;
        }
        switch (gumWormDigPhase) {
            case WDIG_OFF -> {
                if (!canStartGumWormDig(player)) {
                    return;
                }
                // Any dig start or reversal cancels a running leap.
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_IN;
                gumWormDigTimer = 0;
                ClientMorphData.setGumWormDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(true));
            }
            case WDIG_IN -> {
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_OUT;
                gumWormDigTimer = 0;
            }
            case WDIG_UNDER -> {
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_OUT;
                gumWormDigTimer = 0;
            }
            default -> {
                break;
            }
        }
    }

    private static boolean canStartGumWormDig(Player player) {
        if (corrodentHeadInTerrain(player)) {
            return true;
        }
        Level level = player.m_9236_();
        // Covers the box widened 0.3 on each horizontal side and extended 1.5 blocks down, so
        // ground just beside or below the feet is enough to start.
        AABB slab = player.m_20191_().m_82377_(0.3, 0, 0.3).m_82363_(0, -1.5, 0);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(slab.f_82288_), Mth.m_14107_(slab.f_82289_), Mth.m_14107_(slab.f_82290_),
                Mth.m_14107_(slab.f_82291_), Mth.m_14107_(slab.f_82292_), Mth.m_14107_(slab.f_82293_))) {
            if (isGumWormDiggableGround(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGumWormDiggableGround(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_() && GumWormAbilities.canDigThrough(state);
    }

    private static final double HULLBREAKER_SENSE_RANGE = 50.0;
    private static BoundroidWinchModel boundroidChainModel;
    private static TremorzillaModel tremorzillaBeamModel;
}

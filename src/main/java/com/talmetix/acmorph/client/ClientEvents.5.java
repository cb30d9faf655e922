package com.talmetix.acmorph.client;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CandicornRideInputMessage;
import com.talmetix.acmorph.network.CaramelCubeSquishRequestMessage;
import com.talmetix.acmorph.network.GumWormDigRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.server.CandicornAbilities;
import com.talmetix.acmorph.server.GossamerWormAbilities;
import com.talmetix.acmorph.server.LanternfishAbilities;
import com.talmetix.acmorph.server.MineGuardianAbilities;
import com.talmetix.acmorph.server.RadgillAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;
import com.talmetix.acmorph.server.VesperAbilities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Client-side tick handlers for the local player's morph. All state here is static and holds for
 * one local player only. Each block resets its own fields when the morph type no longer matches.
 */
public final class ClientEvents {
    private static boolean localVesperWasHanging;
    private static boolean boundroidGoingUp;
    private static boolean boundroidLatched;
    private static int boundroidLatchTimer;
    private static int caramelHopWait;
    private static boolean caramelSquishSent;
    private static int candicornRideForwardTicks;
    private static boolean candicornRideRunningSent;
    private static boolean candicornRideDismountSent;

    private static int corrodentDigPhase = 0;
    private static int corrodentDigTimer = 0;
    private static int corrodentDigUnderTicks = 0;
    private static boolean corrodentDigSubmerged = false;

    private static long corrodentDigReadyAt = Long.MIN_VALUE;

    private static Vec3 corrodentDigSafePos = null;

    private static int gumWormDigPhase = 0;
    private static int gumWormDigTimer = 0;
    private static Vec3 gumWormDigSafePos = null;
    private static int gumWormLeapPhase = 0;
    private static boolean gumWormRideHeadingSet;
    private static double gumWormRideSpeed;
    private static int candicornRiderJumpTicks;

    private static void tickLocalLuxtructosaurusJump(Player player) {
        ClientMorphData.LuxtructosaurusState jump = ClientMorphData.getLuxtructosaurusJump(player.m_20148_());
        if (jump == null) {
            return;
        }
        // Launch window: steer horizontally toward the jump target while airborne
        if (jump.animTick >= 15 && jump.animTick <= 25 && jump.jumpTarget != null) {
            Vec3 motion = player.m_20184_();
            Vec3 horizontal = new Vec3(jump.jumpTarget.f_82479_ - player.m_20185_(), 0.0,
                    jump.jumpTarget.f_82481_ - player.m_20189_());
            // The target offset is capped at length 250 before the 0.217 scaling below. The cap
            // replaces it with the current motion direction at that length.
            if (horizontal.m_82553_() > 250.0) {
                horizontal = motion.m_82541_().m_82490_(250.0);
            }
            if (horizontal.m_82556_() > 1e-07) {
                horizontal = horizontal.m_82490_(0.217).m_82549_(motion.m_82490_(0.2));
            }
            // Vertical speed falls as animTick rises. At tick 15 the first term is (10 - 5) * 0.2
            // = 1.0. From tick 20 on it is 0, which leaves only 0.3 times the horizontal speed.
            player.m_20334_(horizontal.f_82479_,
                    (10 - Math.min(jump.animTick - 10, 10)) * 0.2F + horizontal.m_82553_() * 0.30000001192092896,
                    horizontal.f_82481_);
        } else if (jump.animTick > 25 && !player.m_20096_()) {
            // After the launch window, motion is pulled down by 0.2 per tick while m_20096_ is
            // false.
            player.m_20256_(player.m_20184_().m_82492_(0.0, 0.2, 0.0));
        }
    }

    /**
     * Every path that passes the first four checks and wants to hop zeroes forward and strafe, so
     * normal walking never applies. Only the outer fall-through leaves input untouched.
     */
    private static void tickLocalCaramelHop(Player player, Input input) {
        if (!player.m_20069_() && !player.m_20077_() && !player.m_150110_().f_35935_ && !player.m_20159_()) {
            if (!player.m_20096_()) {
                setLocalCaramelSquish(player, false);
                return;
            }
            boolean wantHop = input.f_108567_ != 0.0F || input.f_108566_ != 0.0F || input.f_108572_;
            if (!wantHop) {
                setLocalCaramelSquish(player, false);
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                return;
            }
            // Squish in place until the hop cooldown runs out
            if (caramelHopWait > 0) {
                caramelHopWait--;
                setLocalCaramelSquish(player, true);
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108572_ = false;
                return;
            }
            // Aggressive hops wait 6 ticks and move at 0.6. Normal hops wait 20 ticks and move at
            // 0.4. Vertical speed is 0.72 either way.
            boolean aggressive = player.m_20142_() || Minecraft.m_91087_().f_91066_.f_92091_.m_90857_();
            setLocalCaramelSquish(player, false);
            caramelHopWait = aggressive ? 6 : 20;
            double speed = aggressive ? 0.6 : 0.4;
            Vec3 local = new Vec3(input.f_108566_, 0.0, input.f_108567_);
            // With no horizontal input (jump only), the hop goes straight up.
            Vec3 direction = local.m_82556_() < 0.0001 ? Vec3.f_82478_
                    : local.m_82541_().m_82524_((float) Math.toRadians(-player.m_146908_()));
            player.m_20334_(direction.f_82479_ * speed, 0.72, direction.f_82481_ * speed);
            player.f_19812_ = true;
            input.f_108572_ = false;
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            return;
        }
        setLocalCaramelSquish(player, false);
    }

    /**
     * Sends only on a change of state, so a held squish costs one packet rather than one per tick.
     * Local data is updated first, so the client does not wait for the server.
     */
    private static void setLocalCaramelSquish(Player player, boolean squishing) {
        if (caramelSquishSent == squishing) {
            return;
        }
        caramelSquishSent = squishing;
        ClientMorphData.setCaramelCubeSquishing(player.m_20148_(), squishing);
        MorphNetwork.CHANNEL.sendToServer(new CaramelCubeSquishRequestMessage(squishing));
    }

    /**
     * While grabbed, all movement and key input is cleared. Velocity is set to the exact offset to
     * the jaw.
     */
    private static void tickLocalTremorsaurusPrey(Player player, Input input) {
        ClientMorphData.TremorsaurusGrab grab = ClientMorphData.getTremorsaurusGrab();
        if (grab == null) {
            return;
        }
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        player.f_19789_ = 0.0F;
        player.m_20242_(false);
        // Pull the grabbed player onto the jaw position
        player.m_20334_(grab.jaw.f_82479_ - player.m_20185_(), grab.jaw.f_82480_ - player.m_20186_(),
                grab.jaw.f_82481_ - player.m_20189_());
    }

    private static void tickLocalCandicornRiderDrive(Player rider, Input input) {
        // Only a player morphed as CANDICORN counts as a mount. Anything else resets all ride
        // state.
        Player mount = rider.m_146895_() instanceof Player steed
                && ClientMorphData.getType(steed.m_20148_()) == MorphType.CANDICORN ? steed : null;
        if (mount == null) {
            candicornRideForwardTicks = 0;
            candicornRideRunningSent = false;
            candicornRideDismountSent = false;
            candicornRiderJumpTicks = 0;
            return;
        }
        boolean sneak = input.f_108573_;
        // Dismount (code 1) is sent once per sneak press. The flag follows the key, so holding
        // sneak does not resend.
        if (sneak && !candicornRideDismountSent) {
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(1));
        }
        candicornRideDismountSent = sneak;
        float strafe = input.f_108566_;
        float forward = input.f_108567_;
        boolean jumpHeld = input.f_108572_;
        // Input is read into locals first and then cleared, so the rider's own movement does not
        // stack on the steering below.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        // During a charge, running is cancelled with code 3 and jump charge is dropped. The rider
        // is pushed at speed 1.0 along the angle from m_6080_.
        if (ClientMorphData.isCandicornCharging(mount.m_20148_())) {
            candicornRideForwardTicks = 0;
            candicornRiderJumpTicks = 0;
            if (candicornRideRunningSent) {
                candicornRideRunningSent = false;
                MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(3));
            }
            Vec3 direction = Vec3.m_82498_(0.0F, rider.m_6080_());
            rider.m_20334_(direction.f_82479_ * 1.0, rider.m_20184_().f_82480_, direction.f_82481_ * 1.0);
            return;
        }
        if (forward > 0.0F) {
            candicornRideForwardTicks++;
        } else {
            candicornRideForwardTicks = 0;
        }
        // Touching a wall resets the build-up, so running needs 21 ticks of forward input clear of
        // walls.
        if (CandicornAbilities.touchingWall(rider)) {
            candicornRideForwardTicks = 0;
        }
        // Holding forward for over a second switches to running
        boolean running = candicornRideForwardTicks > 20;
        if (running != candicornRideRunningSent) {
            candicornRideRunningSent = running;
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(running ? 2 : 3));
        }
        // Walking speed ramps over 20 ticks. At 0 ticks the attribute is 0.25 - 0.1 = 0.15, giving
        // 0.15 * 2.15 = 0.3225. At 20 ticks it gives 0.25 * 2.15 = 0.5375. Running gives 0.4 *
        // 2.15 = 0.86.
        float attribute = (running ? 0.4F : 0.25F)
                + (candicornRideForwardTicks < 20 ? (20 - candicornRideForwardTicks) * -0.005F : 0.0F);
        float speed = Math.max(0.0F, attribute) * 2.15F;
        // Backing up runs at half speed. Strafe is scaled to 0.35 and forward to 0.8.
        float reverse = forward < 0.0F ? 0.5F : 1.0F;
        Vec3 local = new Vec3(strafe * 0.35, 0.0, forward * 0.8 * reverse);
        Vec3 motion = rider.m_20184_();
        if (local.m_82556_() > 1e-06) {
            // Input longer than 1 is normalized, so diagonals are no faster than straight input.
            Vec3 direction = (local.m_82556_() > 1.0 ? local.m_82541_() : local)
                    .m_82524_((float) Math.toRadians(-rider.m_146908_()));
            rider.m_20334_(direction.f_82479_ * speed, motion.f_82480_, direction.f_82481_ * speed);
        } else if (rider.m_20096_()) {
            rider.m_20334_(0.0, motion.f_82480_, 0.0);
        }
        // Jump charges while held and leaps on release
        if (jumpHeld) {
            candicornRiderJumpTicks = Math.min(candicornRiderJumpTicks + 1, 10);
        } else if (candicornRiderJumpTicks > 0) {
            if (rider.m_20096_()) {
                // Charge caps at 10 ticks. One tick gives leap power 0.3, and a full charge gives
                // 0.2 + 100 * 0.01 = 1.2. Releasing while m_20096_ is false drops the charge
                // without a leap.
                int charge = candicornRiderJumpTicks * 10;
                float leapPower = 0.2F + charge * 0.01F;
                Vec3 jumpForwards = new Vec3(0.0, leapPower, forward * 0.8 * reverse)
                        .m_82524_((float) Math.toRadians(-rider.m_146908_()));
                rider.m_20256_(rider.m_20184_().m_82549_(jumpForwards));
                rider.f_19812_ = true;
            }
            candicornRiderJumpTicks = 0;
        }
    }

    @SubscribeEvent
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at START, on the client side, and only for the local player, because
        // the static state belongs to that one player.
        if (event.phase != TickEvent.Phase.START || event.side != LogicalSide.CLIENT) {
            return;
        }
        Player player = event.player;
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.UNDERZEALOT
                && ClientMorphData.isBurrowed(player.m_20148_())) {
            player.f_19794_ = true;
            player.m_20242_(true);
            player.f_19789_ = 0.0F;
            Vec3 motion = player.m_20184_();
            // Vertical motion is zeroed while burrowed, and the player is then snapped to the
            // ground.
            if (motion.f_82480_ != 0.0) {
                player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            }
            snapBurrowedToGround(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS && player.m_20072_()) {
            player.m_20256_(player.m_20184_().m_82490_(0.8));
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS
                && ClientMorphData.isTrilocarisCrawling(player.m_20148_()) && player.m_20072_()) {
            Vec3 crawl = player.m_20184_();
            boolean climbing = player.f_19862_
                    || player instanceof LocalPlayer local && (local.f_108618_ != null && local.f_108618_.f_108572_);
            // Crawling rises 0.1 per tick when climbing (f_19862_ set or jump held). Otherwise it
            // sinks 0.05.
            player.m_20334_(crawl.f_82479_, crawl.f_82480_ + (climbing ? 0.1 : -0.05), crawl.f_82481_);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GOLDEN_FROG && player.m_20069_()) {
            player.m_20256_(player.m_20184_().m_82490_(0.9));
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.UNDERZEALOT
                && ClientMorphData.isBurrowTransitioning(player.m_20148_())) {
            Vec3 frozen = player.m_20184_();
            player.m_20334_(0.0, frozen.f_82480_, 0.0);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.VESPER) {
            boolean hangingNow = ClientMorphData.isVesperHanging(player.m_20148_());
            if (hangingNow) {
                // On the first hanging tick, snap up against the ceiling
                if (!localVesperWasHanging) {
                    // Done only on the transition into hanging, so the snap does not repeat each
                    // tick.
                    BlockPos ceiling = VesperAbilities.findHangCeiling(player);
                    if (ceiling != null) {
                        player.m_6034_(player.m_20185_(), ceiling.m_123342_() - player.m_20206_(),
                                player.m_20189_());
                    }
                }
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20256_(Vec3.f_82478_);
                // Hanging clears the f_35935_ ability flag unless m_7500_ or m_5833_ is true.
                // m_6885_ is called after the change.
                if (player.m_150110_().f_35935_ && !player.m_7500_() && !player.m_5833_()) {
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                }
            } else if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
            localVesperWasHanging = hangingNow;
        } else {
            localVesperWasHanging = false;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORZILLA) {
            tickLocalTremorzillaRide(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.BOUNDROID) {
            tickLocalBoundroidWinch(player);
        } else if (boundroidLatched || boundroidGoingUp) {
            boundroidLatched = false;
            boundroidGoingUp = false;
            boundroidLatchTimer = 0;
            if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GUM_WORM) {
            // Local dig state follows the shared state. If ClientMorphData no longer reports
            // digging, the local phase is dropped.
            if (gumWormDigPhase != 0 && !ClientMorphData.isGumWormDigging(player.m_20148_())) {
                gumWormDigPhase = 0;
                gumWormDigTimer = 0;
                gumWormDigSafePos = null;
            }
            if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
                if (gumWormDigPhase != 0) {
                    endLocalGumWormDig(player);
                }
                tickLocalGumWormRide(player);
            } else if (gumWormDigPhase != 0) {
                tickLocalGumWormDig(player);
            } else if (corrodentHeadInTerrain(player)) {
                // Head went into terrain: start digging right away
                gumWormLeapPhase = 0;
                // Starts at phase 2, skipping earlier phases, and tells the server at once.
                gumWormDigPhase = 2;
                gumWormDigTimer = 0;
                ClientMorphData.setGumWormDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(true));
                tickLocalGumWormDig(player);
            } else if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
            if (!ClientMorphData.isGumWormRidden(player.m_20148_())) {
                gumWormRideHeadingSet = false;
                gumWormRideSpeed = 0.0;
                tickLocalGumWormLeap(player);
            }
            // f_90980_ is true only while no dig phase is active. The CORRODENT block below sets
            // it the same way.
            Minecraft.m_91087_().f_90980_ = gumWormDigPhase == 0;
        } else {
            if (gumWormDigPhase != 0) {
                gumWormDigPhase = 0;
                gumWormDigTimer = 0;
                gumWormDigSafePos = null;
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                Minecraft.m_91087_().f_90980_ = true;
            }
            gumWormLeapPhase = 0;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT) {
            if (corrodentDigPhase != 0
                    && (!ClientMorphData.isCorrodentDigging(player.m_20148_()) || !player.m_6084_())) {
                corrodentDigPhase = 0;
                corrodentDigTimer = 0;
                corrodentDigUnderTicks = 0;
                corrodentDigSubmerged = false;
                corrodentDigSafePos = null;
                player.f_19794_ = player.m_5833_();
            }
            if (corrodentDigPhase != 0) {
                tickLocalCorrodentDig(player);
            } else {
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                tickLocalCorrodentFear(player);
            }
            Minecraft.m_91087_().f_90980_ = corrodentDigPhase == 0;
        } else {
            corrodentDigReadyAt = Long.MIN_VALUE;
            if (corrodentDigPhase != 0) {
                corrodentDigPhase = 0;
                corrodentDigTimer = 0;
                corrodentDigUnderTicks = 0;
                corrodentDigSubmerged = false;
                corrodentDigSafePos = null;
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                Minecraft.m_91087_().f_90980_ = true;
            }
        }
        // The bucketed checks return early, so every handler after them is skipped that tick,
        // including HULLBREAKER sinking.
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS
                && ClientMorphData.isFishBucketed(player.m_20148_())) {
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.SWEETISH_FISH) {
            if (ClientMorphData.isFishBucketed(player.m_20148_())) {
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0.0F;
                return;
            }
            boolean fishGrounded = player.m_20096_() || player.f_201939_;
            // Flopping needs the dry check, either ground flag, and f_35935_, m_20159_ and m_5833_
            // all false.
            boolean localFishFlopping = SweetishFishAbilities.isDry(player) && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_();
            if (localFishFlopping && fishGrounded) {
                ClientMorphData.markBeached(player.m_20148_());
                // Each flop adds 0.5 upward and a random horizontal push scaled by 0.2 per axis.
                // GOSSAMER_WORM uses 0.25 upward, and MINE_GUARDIAN uses 0.6 on all axes.
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.RADGILL) {
            if (ClientMorphData.isFishBucketed(player.m_20148_())) {
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0.0F;
                return;
            }
            boolean radgillGrounded = player.m_20096_() || player.f_201939_;
            boolean radgillFlopping = RadgillAbilities.isDry(player) && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_();
            if (radgillFlopping && radgillGrounded) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        MorphType abyssalType = ClientMorphData.getType(player.m_20148_());
        if ((abyssalType == MorphType.LANTERNFISH || abyssalType == MorphType.SEA_PIG
                || abyssalType == MorphType.TRIPODFISH || abyssalType == MorphType.GOSSAMER_WORM)
                && ClientMorphData.isFishBucketed(player.m_20148_())) {
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            return;
        }
        if (abyssalType == MorphType.LANTERNFISH || abyssalType == MorphType.TRIPODFISH) {
            boolean dry = abyssalType == MorphType.LANTERNFISH ? LanternfishAbilities.isDry(player)
                    : TripodfishAbilities.isDry(player);
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (dry && grounded && !player.m_150110_().f_35935_ && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (abyssalType == MorphType.TRIPODFISH && ClientMorphData.isTripodfishStanding(player.m_20148_())) {
            // Standing keeps 30% of horizontal motion. When m_20096_ is false, it also adds 0.05
            // downward.
            Vec3 delta = player.m_20184_().m_82542_(0.3, 1.0, 0.3);
            if (!player.m_20096_()) {
                delta = delta.m_82520_(0.0, -0.05, 0.0);
            }
            player.m_20256_(delta);
        }
        if (abyssalType == MorphType.GOSSAMER_WORM) {
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (GossamerWormAbilities.isDry(player) && grounded && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.25,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (abyssalType == MorphType.MINE_GUARDIAN) {
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (MineGuardianAbilities.isDry(player) && grounded && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.6F, 0.6,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.6F));
            }
            if (ClientMorphData.isMineGuardianExploding(player.m_20148_())) {
                player.m_20256_(player.m_20184_().m_82542_(0.3, 1.0, 0.3));
            }
            haulMineGuardianChain(player);
        }
        if (abyssalType == MorphType.HULLBREAKER) {
            // Sink when only partly submerged
            double waterHeight = player.getFluidTypeHeight(ForgeMod.WATER_TYPE.get());
            // For a height of 3, sinking happens only while the fluid height is above 0 and below
            // 2.
            if (waterHeight > 0.0 && waterHeight < player.m_20206_() - 1.0F) {
                player.m_20256_(player.m_20184_().m_82520_(0.0, -0.05, 0.0));
            }
        }
    }
}

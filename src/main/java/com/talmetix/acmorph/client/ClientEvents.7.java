package com.talmetix.acmorph.client;
import com.talmetix.acmorph.GumWormHeading;
import com.talmetix.acmorph.MorphTags;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GumWormDigRequestMessage;
import com.talmetix.acmorph.network.GumWormLeapRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.server.GumWormAbilities;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Client-only tick handling. */
public final class ClientEvents {

    // Gum Worm client dig: the local player clips through terrain while digging.
    private static int gumWormDigPhase = 0; // 0 none, 1 sinking, 2 burrowed, 3 surfacing
    private static int gumWormDigTimer = 0;
    private static net.minecraft.world.phys.Vec3 gumWormDigSafePos = null;

    // Gum Worm leap: a forward arc out of the ground, or a rise to burst out of the surface while burrowed.
    private static int gumWormLeapPhase = 0; // 0 none, 1 rising out of the surface, 2 arc
    private static int gumWormLeapTicks = 0;
    private static float gumWormLeapYaw = 0f;
    private static float gumWormRideHeading;
    private static boolean gumWormRideHeadingSet;
    private static float gumWormLeapHeading;
    private static double gumWormRideSpeed;
    private static int gumWormRideLeapTicks;
    private static int gumWormRideLeapSpan;

    /**
     * Tick the LOCAL player's Gum Worm dig, driven by the local inputs so climbing and descending
     * respond at once.
     */
    private static void tickLocalGumWormDig(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        player.f_19794_ = true;
        switch (gumWormDigPhase) {
            case 1 -> { // Sinking: drop until the head is in terrain (or 40 ticks pass).
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20334_(0.0D, -0.25D, 0.0D);
                // The timer only counts ticks spent above terrain. After 41 of them burrowing
                // starts anyway. Arrow cases don't fall through, so phase 2 runs from the next
                // tick.
                if (!corrodentHeadInTerrain(player) && ++gumWormDigTimer <= 40) break;
                gumWormDigPhase = 2;
                gumWormDigTimer = 0;
            }
            case 2 -> { // Burrowed: no gravity while the head is in terrain.
                boolean submerged = corrodentHeadInTerrain(player);
                player.m_20242_(submerged);
                player.f_19789_ = 0.0F;
                if (submerged) {
                    gumWormDigTimer = 0;
                    if (gumWormLeapPhase == 1) {
                        player.m_20334_(0.0, 0.9, 0.0);
                        // A rise that hasn't broken the surface after 41 buried ticks is dropped
                        // and control returns to the keys.
                        if (++gumWormLeapTicks > 40) gumWormLeapPhase = 0;
                    } else {
                        double vy = mc.f_91066_.f_92089_.m_90857_() ? 0.42 : mc.f_91066_.f_92090_.m_90857_() ? -0.42 : 0.0;
                        Vec3 dv = gumWormDigDrive(player);
                        player.m_20334_(dv.f_82479_, vy, dv.f_82481_);
                    }
                } else {
                    // Bursting out needs the head clear of terrain while still carried upward by
                    // the 0.9 push. The dig is ended before the arc is set up, so the leap tick,
                    // which cancels any arc while digging, lets this one run.
                    if (gumWormLeapPhase == 1 && player.m_20184_().f_82480_ > 0.2) {
                        endLocalGumWormDig(player);
                        gumWormLeapPhase = 2;
                        gumWormLeapTicks = 30;
                        ClientMorphData.setGumWormLeaping(player.m_20148_(), true);
                        MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(true));
                    }
                }
            }
            case 3 -> { // Surfacing: rise until the body is free (or 40 ticks pass).
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20334_(0.0D, 0.25D, 0.0D);
                // Same 41-tick limit as sinking. The dig ends either way.
                if (!player.m_9236_().m_45756_(player, player.m_20191_()) && ++gumWormDigTimer <= 40) break;
                endLocalGumWormDig(player);
            }
            default -> {}
        }
    }

    private static void endLocalGumWormDig(Player player) {
        gumWormDigPhase = 0;
        gumWormDigTimer = 0;
        gumWormDigSafePos = null;
        player.m_20242_(false);
        // The flag is reset from m_5833_() rather than forced off.
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0.0F;
        ClientMorphData.setGumWormDigging(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(false));
    }

    private static void tickLocalTremorzillaRide(Player player) {
        ClientMorphData.TremorzillaRide ride = ClientMorphData.getTremorzillaRide(player.m_20148_());
        if (ride == null || !(player.m_20069_() || player.m_20077_())) return;
        // 0.017453292 converts degrees to radians; pitch 30 gives a climb of -0.5.
        double climb = -Mth.m_14031_(ride.pitch * 0.017453292F);
        net.minecraft.world.phys.Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, climb, motion.f_82481_);
    }

    private static void tickLocalGumWormRide(Player player) {
        ClientMorphData.GumWormRide ride = ClientMorphData.getGumWormRide(player.m_20148_());
        // Clearing this lets the next ride capture a fresh heading.
        if (ride == null) {
            gumWormRideHeadingSet = false;
            gumWormRideSpeed = 0.0;
            gumWormRideLeapTicks = 0;
            return;
        }
        if (!gumWormRideHeadingSet) {
            gumWormRideHeading = GumWormHeading.yaw(player);
            gumWormRideHeadingSet = true;
        }
        player.m_20242_(false);
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0.0F;

        Vec3 motion = player.m_20184_();
        if (ride.leapTime <= 0) {
            gumWormRideLeapTicks = 0;
        } else if (gumWormRideLeapTicks <= 0) {
            // Span and countdown are latched only when no local leap is running, so a changing
            // ride.leapTime doesn't restart an arc midway. The max(1, …) keeps the division below
            // from being by zero.
            gumWormRideLeapSpan = Math.max(1, ride.maxLeapTime);
            gumWormRideLeapTicks = ride.leapTime;
        }
        if (gumWormRideLeapTicks > 0) {
            // Progress goes from 0 toward 1, e.g. span 20 and 10 ticks left give 0.5, sin(0.75π) ≈
            // 0.71, so dy ≈ 1.06.
            float progress = 1.0F - (float) gumWormRideLeapTicks / gumWormRideLeapSpan;
            double dy = Math.sin(progress * Math.PI * 1.5);
            dy = Math.max(dy * 1.5, -1.5);
            Vec3 leap = new Vec3(0.0, 0.0, 1.0).m_82524_((float) -Math.toRadians(gumWormLeapHeading));
            player.m_20334_(leap.f_82479_, dy, leap.f_82481_);
            gumWormRideLeapTicks--;
            gumWormRideSpeed = 1.0;
            return;
        }

        // The heading from the last steering tick is kept, so a leap that starts next keeps the
        // direction the worm faced before it.
        gumWormLeapHeading = gumWormRideHeading;
        // Steer turns into a per-tick heading change: steer 1 gives about 5.7°, steer 10 gives
        // 45°, which the clamp cuts to 25°.
        float desired = (float) Math.toDegrees(Math.atan2(ride.steer, 10.0));
        gumWormRideHeading = Mth.m_14177_(gumWormRideHeading - Mth.m_14036_(desired, -25.0F, 25.0F));
        // Speed follows s = 0.72·s + 0.675, so from 0 it goes 0.675, 1.16, 1.51 and settles near
        // 2.41 blocks per tick.
        gumWormRideSpeed = (gumWormRideSpeed * 0.8 + 0.75) * 0.9;
        Vec3 forward = new Vec3(0.0, 0.0, gumWormRideSpeed).m_82524_((float) -Math.toRadians(gumWormRideHeading));
        double y = motion.f_82480_;
        if (player.f_19862_) {
            // When f_19862_ is set, y eases toward 4 (0.4 / 0.1). Otherwise off the ground over a
            // non-solid block it eases toward -8 but is capped at -1.5.
            y = y * 0.9 + 0.4;
        } else if (!player.m_20096_() && !player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_280296_()) {
            y = Math.max(y * 0.9 - 0.8, -1.5);
        }
        player.m_20334_(forward.f_82479_, y, forward.f_82481_);
    }

    private static void clampGumWormDig(Player player) {
        if (gumWormDigPhase == 0) {
            gumWormDigSafePos = null;
            return;
        }
        // On overlap, the player is moved back to the last position that overlapped nothing
        // undiggable and stopped. Until one has been recorded, only the motion is zeroed.
        if (intersectsGumWormUndiggable(player)) {
            if (gumWormDigSafePos != null) {
                player.m_6034_(gumWormDigSafePos.f_82479_, gumWormDigSafePos.f_82480_, gumWormDigSafePos.f_82481_);
            }
            player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        } else {
            gumWormDigSafePos = player.m_20182_();
        }
    }

    /** True when the body would overlap solid terrain the Gum Worm cannot burrow through. */
    private static boolean intersectsGumWormUndiggable(Player player) {
        Level level = player.m_9236_();
        // Inflating by 0.001 makes blocks flush against the body count as touching.
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82406_(0.001);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_),
                Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || GumWormAbilities.canDigThrough(state)) continue;
            var shape = state.m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            var moved = shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (net.minecraft.world.phys.shapes.Shapes.m_83157_(moved,
                    net.minecraft.world.phys.shapes.Shapes.m_83064_(box),
                    net.minecraft.world.phys.shapes.BooleanOp.f_82689_)) {
                return true;
            }
        }
        return false;
    }

    /** Drive direction from the held movement keys (local, immediate), flat, 0.42/tick. */
    private static net.minecraft.world.phys.Vec3 gumWormDigDrive(Player player) {
        float fwd = 0f;
        float side = 0f;
        if (player instanceof net.minecraft.client.player.LocalPlayer lp && lp.f_108618_ != null) {
            fwd = lp.f_108618_.f_108567_;
            side = lp.f_108618_.f_108566_;
        }
        if (fwd == 0f && side == 0f) return net.minecraft.world.phys.Vec3.f_82478_;
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(side, 0, fwd)
                .m_82524_((float) -Math.toRadians(player.m_146908_()));
        // Normalised so a diagonal key press moves no faster than a straight one.
        if (dir.m_82556_() > 1.0E-6) dir = dir.m_82541_();
        return dir.m_82490_(0.42);
    }

    /**
     * Start a Gum Worm leap: an arc from the ground or a fluid (announced to the server), or, while
     * burrowed near the surface, a rise to burst out of it.
     */
    private static void pressGumWormLeap(Player player) {
        // A second press while a rise or arc is running is ignored. Burrowed, the rise is only
        // allowed near the surface.
        if (gumWormLeapPhase != 0) return;
        if (gumWormDigPhase == 0) {
            if (player.m_20096_() || player.m_20069_() || player.m_20077_()) {
                gumWormLeapPhase = 2;
                gumWormLeapTicks = 30;
                gumWormLeapYaw = player.m_146908_();
                ClientMorphData.setGumWormLeaping(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(true));
            }
        } else if (gumWormDigPhase == 2) {
            if (isGumWormNearSurface(player)) {
                gumWormLeapPhase = 1;
                gumWormLeapTicks = 0;
                gumWormLeapYaw = player.m_146908_();
            }
        }
    }

    /**
     * True when the build limit or an open (air or non-suffocating) block is reached within 20
     * blocks upward from the eye.
     */
    private static boolean isGumWormNearSurface(Player player) {
        Level level = player.m_9236_();
        BlockPos.MutableBlockPos probe = net.minecraft.core.BlockPos.m_274446_(player.m_146892_()).m_122032_();
        // Checks 21 blocks: the eye's block and the 20 above it. The build limit is tested before
        // reading a block there.
        for (int i = 0; i <= 20; i++) {
            if (probe.m_123342_() >= level.m_151558_()) return true;
            BlockState state = level.m_8055_(probe);
            if (state.m_60795_() || !state.m_60828_(level, probe)) return true;
            probe.m_122184_(0, 1, 0);
        }
        return false;
    }

    /** Drive the local leap arc (phase 2) for its 30 ticks. */
    private static void tickLocalGumWormLeap(Player player) {
        // A surface rise only lasts while burrowed.
        if (gumWormLeapPhase == 1 && gumWormDigPhase != 2) gumWormLeapPhase = 0;
        if (gumWormLeapPhase != 2 || gumWormDigPhase != 0) {
            // An arc never runs while digging, so it is ended and the server told.
            if (gumWormLeapPhase == 2 && gumWormDigPhase != 0) endLocalGumWormArc(player);
            return;
        }
        // t runs from 0 at 30 ticks to 29/30. dy peaks at 1.3 when t = 1/3 (20 ticks left) and
        // crosses 0 at t = 2/3. The downward part is halved, so it bottoms near -0.65.
        float t = 1.0f - ((float) gumWormLeapTicks / 30.0f);
        double dy = Math.sin(t * Math.PI * 1.5) * 1.3;
        if (dy < 0) dy *= 0.5;
        net.minecraft.world.phys.Vec3 dv = new net.minecraft.world.phys.Vec3(0.0, dy, 1.2)
                .m_82524_((float) -Math.toRadians(gumWormLeapYaw));
        player.m_20256_(dv);
        player.f_19789_ = 0f;

        // Landing only counts after the first five ticks, so an arc that starts on the ground
        // isn't ended at once. It is checked before the decrement.
        boolean finished = gumWormLeapTicks < 25 && player.m_20096_();
        gumWormLeapTicks--;
        // End on landing or when the arc runs out.
        if (finished || gumWormLeapTicks <= 0) endLocalGumWormArc(player);
    }

    private static void endLocalGumWormArc(Player player) {
        gumWormLeapPhase = 0;
        ClientMorphData.setGumWormLeaping(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(false));
    }

    /**
     * Mine Guardian scan: cast the look ray up to 8 blocks and highlight every visible living entity
     * around the point it hits.
     */
    private static void markScannedByBeam(Player self, Level level) {
        Vec3 eye = self.m_146892_();
        HitResult hit = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(self.m_20154_().m_82490_(8.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
        // A cube one block wide around the hit point, grown by 3 to seven blocks on each side. A
        // miss uses the ray's end 8 blocks out.
        AABB beam = new AABB(hit.m_82450_().m_82520_(-0.5, -0.5, -0.5),
                hit.m_82450_().m_82520_(0.5, 0.5, 0.5)).m_82400_(3D);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, beam)) {
            if (e != self && e.m_6084_() && !e.m_5833_() && self.m_142582_(e)) {
                MorphHighlights.highlight(e, 0xFFFFFF, 1200);
            }
        }
    }

    /** Client-side highlights from morph senses (cosmetic). */
    private static void tickMorphSenses(Minecraft mc, Level level) {
        Player self = mc.f_91074_;
        if (self == null) return;
        MorphType type = ClientMorphData.getType(self.m_20148_());
        if (type == null) return;
        // The scan runs only when f_19797_ is a multiple of 5.
        if (type == MorphType.MINE_GUARDIAN && ClientMorphData.isMineGuardianScanning(self.m_20148_())
                && self.f_19797_ % 5 == 0) {
            markScannedByBeam(self, level);
        }
        if (type == MorphType.HULLBREAKER) {
            // Highlight non-abyssal living entities within 50 blocks.
            for (LivingEntity e : level.m_45976_(LivingEntity.class,
                    self.m_20191_().m_82400_(50.0))) {
                if (e == self || !e.m_6084_() || e.m_5833_()) continue;
                if (e.m_6095_().m_204039_(MorphTags.ABYSSAL_MOBS)) continue;
                MorphType theirs = e instanceof Player op ? ClientMorphData.getType(op.m_20148_()) : null;
                if (theirs != null && theirs.isAbyssal()) continue;
                // 2500 is 50 squared, trimming the cube search down to a 50-block sphere.
                if (self.m_20280_(e) <= 2500.0) {
                    MorphHighlights.highlight(e, 0x00FFFF, 2);
                }
            }
        }
    }
}

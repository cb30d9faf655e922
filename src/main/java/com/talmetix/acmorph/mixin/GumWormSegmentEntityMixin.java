package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.talmetix.acmorph.GumWormHeading;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.GumWormAbilities;
import com.talmetix.acmorph.server.GumWormRiding;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives ac's {@code GumWormSegmentEntity} as a chain trailing a player who is
 * morphed into a Gum Worm:
 *
 *  - <b>follow:</b> {@code getIdealPosition} is replaced for morphed heads, so
 *    each segment trails its front at a fixed back offset with a side swing,
 *    aimed by the head's own heading for the first segment.
 *  - <b>server tick:</b> fully custom chain step, rotation towards the front,
 *    data sync and passenger handling; segments the head no longer tracks, or
 *    that lose their front for too long, are discarded.
 *  - <b>client:</b> segments follow their front live, mirror the head's hurt
 *    flash, and the segment right behind the head rolls with the dummy worm.
 */
@Mixin(GumWormSegmentEntity.class)
public abstract class GumWormSegmentEntityMixin extends Entity {

    /**
     * Synced entity ids of the head, front and back. A morphed chain's server tick writes them
     * every tick, using -1 when there is no entity.
     */
    @Shadow(remap = false)
    @Final
    private static EntityDataAccessor<Integer> HEAD_ENTITY_ID;
    @Shadow(remap = false)
    @Final
    private static EntityDataAccessor<Integer> FRONT_ENTITY_ID;
    @Shadow(remap = false)
    @Final
    private static EntityDataAccessor<Integer> BACK_ENTITY_ID;

    /**
     * Roll state. The client tick only pulls zRot toward the dummy worm's roll while
     * zRotTickOffset is negative.
     */
    @Shadow(remap = false) private float zRot;
    @Shadow(remap = false) private float prevZRot;
    @Shadow(remap = false) private int zRotTickOffset;
    /**
     * Cleared every client tick of a morphed chain, so the position follow done at TAIL isn't
     * undone by interpolation steps.
     */
    @Shadow(remap = false) private int lSteps;

    @Shadow(remap = false) private Vec3 surfacePosition;
    @Shadow(remap = false) private Vec3 prevSurfacePosition;
    @Shadow(remap = false) private double surfaceY;

    /**
     * Shadow stubs: the target's own bodies run at runtime, so these placeholder returns are never
     * used.
     */
    @Shadow(remap = false)
    private void pushEntities() {
    }

    @Shadow(remap = false)
    private Vec3 calculateLightAbovePosition() {
        return null;
    }

    @Shadow(remap = false)
    private double calculateSurfaceY() {
        return 0;
    }

    /**
     * Consecutive server ticks without a front. It is reset to 0 whenever a front is present.
     */
    private int acmorph$frontMissingTicks;

    // ticks a segment may go without a front before it is discarded
    private static final int ACMORPH$FRONT_MISSING_GRACE = 200;

    /**
     * Needed only because the mixin extends Entity. The target class keeps its own constructor.
     */
    protected GumWormSegmentEntityMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    private static Player acmorph$morphedWormHead(Entity entity) {
        return entity instanceof Player player
                && MorphQuery.getType(player) == MorphType.GUM_WORM ? player : null;
    }

    /**
     * Chain step towards the ideal position: gaps up to one block close fully;
     * longer ones move one block plus whatever the gap exceeds two blocks by.
     */
    private Vec3 acmorph$chainStep(Vec3 distVec) {
        // Worked numbers: a gap of 0.8 moves 0.8. A gap of 1.5 moves 1.0. A gap of 3.5 moves 1.0 +
        // 1.5 = 2.5 and leaves 1.0.
        double dist = distVec.m_82553_();
        if (dist <= 1.0) {
            return distVec;
        }
        double extraLength = Math.max(dist - 2.0, 0.0);
        return distVec.m_82541_().m_82490_(1.0 + extraLength);
    }

    /**
     * Morphed heads: trail the front at a fixed back offset (longer right
     * behind the head, shorter at speed) with a sideways swing, rotated by
     * the front's previous rotation or, behind the head, by its heading.
     */
    @Inject(method = "getIdealPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void acmorph$morphIdealPosition(Entity parent, CallbackInfoReturnable<Vec3> cir) {
        GumWormSegmentEntity self = (GumWormSegmentEntity) (Object) this;
        Player head = acmorph$morphedWormHead(self.getHeadEntity());
        if (head == null) {
            return;
        }
        // A null parent means "use my own front". If there is still none, the segment stays where
        // it is, so the chain step is zero.
        if (parent == null) {
            parent = self.getFrontEntity();
        }
        if (parent == null) {
            cir.setReturnValue(this.m_20182_());
            return;
        }
        // Behind the head the offset is -3.7, or -3.2 while leaping. The speed factor then
        // shortens it: at speed 1.0 it is 0.7, so -3.7 becomes about -2.59.
        float backStretch = -2.5F;
        if (parent == head) {
            backStretch -= MorphQuery.isGumWormLeaping(head) ? 0.7F : 1.2F;
        }
        backStretch *= (1.0F - GumWormHeading.speed(head) * 0.3F);
        // Swing amplitude grows with the index: 0.5 at index 0, 1.0 at index 10. The phase shifts
        // by one radian per index, so neighbors swing out of step.
        float sideSwing = (0.5F + self.getIndex() * 0.05F)
                * (float) Math.sin(head.f_19797_ * 0.2F - self.getIndex());
        // The first segment aims by the head's heading rather than its raw rotation. Other fronts
        // use their previous-tick rotation.
        float frontXRot = parent == head ? GumWormHeading.pitch(head) : parent.f_19860_;
        float frontYRot = parent == head ? GumWormHeading.yaw(head) : parent.f_19859_;
        Vec3 offsetFromParent = new Vec3(sideSwing, 0, backStretch)
                .m_82496_(-(float) Math.toRadians(frontXRot))
                .m_82524_(-(float) Math.toRadians(frontYRot));
        cir.setReturnValue(parent.m_20182_().m_82549_(offsetFromParent));
    }

    /**
     * Morphed chains tick fully custom on the server: own chain step, rotation
     * towards the front (the head's heading for the first segment), synced
     * head/front/back ids and ejecting passengers outside riding mode. On the
     * client vanilla's tick keeps running with its interpolation steps cleared.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphChainServerTick(CallbackInfo ci) {
        GumWormSegmentEntity self = (GumWormSegmentEntity) (Object) this;
        Player head = acmorph$morphedWormHead(self.getHeadEntity());
        if (head == null) {
            return;
        }
        // The client keeps vanilla's tick, so the TAIL hook can follow live. Only the server
        // replaces the tick.
        if (this.m_9236_().m_5776_()) {
            lSteps = 0;
            return;
        }
        ci.cancel();
        // Untracked segments are removed before any state or synced data is touched.
        if (GumWormAbilities.isUntrackedSegment(head.m_20148_(), this.m_20148_())) {
            this.m_146870_();
            return;
        }
        this.m_6075_();
        // Previous values are copied before the new ones are computed, so each pair spans one
        // tick.
        this.prevZRot = zRot;
        this.prevSurfacePosition = surfacePosition;
        this.surfacePosition = calculateLightAbovePosition();
        this.surfaceY = calculateSurfaceY();
        Entity front = self.getFrontEntity();
        Entity back = self.getBackEntity();
        boolean riddenFlag = false;
        this.f_19804_.m_135381_(HEAD_ENTITY_ID, head.m_19879_());
        if (front != null) {
            this.f_19804_.m_135381_(FRONT_ENTITY_ID, front.m_19879_());
        } else {
            this.f_19804_.m_135381_(FRONT_ENTITY_ID, -1);
        }
        if (back != null) {
            this.f_19804_.m_135381_(BACK_ENTITY_ID, back.m_19879_());
        } else {
            this.f_19804_.m_135381_(BACK_ENTITY_ID, -1);
        }
        if (front == null) {
            // Pre-increment: a segment is discarded on the 201st consecutive tick without a front.
            if (++acmorph$frontMissingTicks > ACMORPH$FRONT_MISSING_GRACE) {
                this.m_146870_();
            }
        } else {
            acmorph$frontMissingTicks = 0;
            Vec3 ideal = self.getIdealPosition(front);
            Vec3 distVec = ideal.m_82546_(this.m_20182_());
            Vec3 step = acmorph$chainStep(distVec);
            Vec3 target = this.m_20182_().m_82549_(step);
            // riddenFlag stays false when the front is missing or the head is digging. It is
            // passed on below.
            riddenFlag = !MorphQuery.isGumWormDigging(head);
            // While surfaced and not leaping, Y is moved from the current height by at most 1.0
            // per tick. It moves toward the higher of the surface and the ideal height, so the
            // segment doesn't sink below the surface.
            if (riddenFlag && !MorphQuery.isGumWormLeaping(head)) {
                float approachedY = Mth.m_14121_((float) this.m_20186_(),
                        (float) Math.max(surfaceY, ideal.f_82480_), 1.0F);
                target = new Vec3(target.f_82479_, approachedY, target.f_82481_);
            }
            this.m_146884_(target);
            float aimXRot = front == head ? GumWormHeading.pitch(head) : front.m_146909_();
            float aimYRot = front == head ? GumWormHeading.yaw(head) : front.m_146908_();
            // The segment aims at a point 3 blocks along the front's rotated z axis, not at the
            // front's centre.
            Vec3 frontsBack = front.m_20182_().m_82549_(new Vec3(0, 0, 3)
                    .m_82496_(-(float) Math.toRadians(aimXRot))
                    .m_82524_(-(float) Math.toRadians(aimYRot)));
            double dX = frontsBack.f_82479_ - this.m_20185_();
            double dY = frontsBack.f_82480_ - this.m_20227_(0.0);
            double dZ = frontsBack.f_82481_ - this.m_20189_();
            double horizontalDist = Math.sqrt(dX * dX + dZ * dZ);
            // 57.2957763671875 converts radians to degrees. The yaw is shifted by -90 so that
            // atan2's angle matches the entity's yaw.
            float pitchTarget = Mth.m_14177_(
                    (float) -(Mth.m_14136_(dY, horizontalDist) * 57.2957763671875D));
            float yawTarget = Mth.m_14177_(
                    (float) (Mth.m_14136_(dZ, dX) * 57.2957763671875D) - 90.0F);
            // Turning is capped at 5 degrees of pitch and 7 degrees of yaw per tick.
            this.m_146926_(Mth.m_14148_(this.m_146909_(), pitchTarget, 5.0F));
            this.m_146922_(Mth.m_14148_(this.m_146908_(), yawTarget, 7.0F));
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Any velocity left over is damped by 0.9 each tick.
            this.m_20256_(this.m_20184_().m_82490_(0.9F));
            // Passengers are only kept while the head is in riding mode.
            if (self.m_217005_() && !GumWormRiding.isRidingMode(head)) {
                self.m_20153_();
            }
        }
        this.m_20242_(!riddenFlag);
        this.pushEntities();
    }

    /**
     * Morphed chains on the client: follow the front live, flash hurt with the
     * head, and let the segment directly behind the head approach the dummy
     * worm's body roll (offset by its index) while no roll offset is pending.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void acmorph$morphChainClientRoll(CallbackInfo ci) {
        GumWormSegmentEntity self = (GumWormSegmentEntity) (Object) this;
        // The server already did all of this in the HEAD hook.
        if (!this.m_9236_().m_5776_()) {
            return;
        }
        Player head = acmorph$morphedWormHead(self.getHeadEntity());
        if (head == null) {
            return;
        }
        acmorph$clientFollowLive(self, head);
        // The flash lasts while either of the head's counters is positive.
        self.renderHurtFlag = head.f_20916_ > 0 || head.f_20919_ > 0;
        if (zRotTickOffset < 0 && self.getFrontEntity() == head) {
            // Each segment's roll is offset by its index: 15 degrees at index 0, 25 at index 2. It
            // approaches at most 8 degrees per tick.
            int rollOffset = self.getIndex() * 5 + 15;
            zRot = Mth.m_14148_(zRot, acmorph$dummyRoll(head) + rollOffset, 8.0F);
        }
    }

    /** Client copy of the server chain step and rotation towards the front. */
    private void acmorph$clientFollowLive(GumWormSegmentEntity self, Player head) {
        // Unlike the server, the client has no missing-front countdown, velocity move or passenger
        // handling. Without a front it simply does nothing.
        Entity front = self.getFrontEntity();
        if (front == null) {
            return;
        }
        Vec3 ideal = self.getIdealPosition(front);
        Vec3 distVec = ideal.m_82546_(this.m_20182_());
        Vec3 step = acmorph$chainStep(distVec);
        Vec3 target = this.m_20182_().m_82549_(step);
        boolean riddenFlag = !MorphQuery.isGumWormDigging(head);
        if (riddenFlag && !MorphQuery.isGumWormLeaping(head)) {
            float approachedY = Mth.m_14121_((float) this.m_20186_(),
                    (float) Math.max(surfaceY, ideal.f_82480_), 1.0F);
            target = new Vec3(target.f_82479_, approachedY, target.f_82481_);
        }
        this.m_146884_(target);
        float aimXRot = front == head ? GumWormHeading.pitch(head) : front.m_146909_();
        float aimYRot = front == head ? GumWormHeading.yaw(head) : front.m_146908_();
        Vec3 frontsBack = front.m_20182_().m_82549_(new Vec3(0, 0, 3)
                .m_82496_(-(float) Math.toRadians(aimXRot))
                .m_82524_(-(float) Math.toRadians(aimYRot)));
        double dX = frontsBack.f_82479_ - this.m_20185_();
        double dY = frontsBack.f_82480_ - this.m_20227_(0.0);
        double dZ = frontsBack.f_82481_ - this.m_20189_();
        double horizontalDist = Math.sqrt(dX * dX + dZ * dZ);
        float pitchTarget = Mth.m_14177_(
                (float) -(Mth.m_14136_(dY, horizontalDist) * 57.2957763671875D));
        float yawTarget = Mth.m_14177_(
                (float) (Mth.m_14136_(dZ, dX) * 57.2957763671875D) - 90.0F);
        this.m_146926_(Mth.m_14148_(this.m_146909_(), pitchTarget, 5.0F));
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yawTarget, 7.0F));
    }

    /** Whether a morphed chain can be jumped is decided by its head. */
    @Inject(method = "canJump", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphRideCanJump(CallbackInfoReturnable<Boolean> cir) {
        // Outside a morphed chain, vanilla's jump check applies unchanged.
        Player head = acmorph$morphedWormHead(((GumWormSegmentEntity) (Object) this).getHeadEntity());
        if (head != null) {
            cir.setReturnValue(GumWormRiding.canJump(head));
        }
    }

    @Inject(method = "handleStartJump", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphRideStartJump(int charge, CallbackInfo ci) {
        Player head = acmorph$morphedWormHead(((GumWormSegmentEntity) (Object) this).getHeadEntity());
        if (head != null) {
            // Vanilla's jump start is skipped. The charge goes to the head's riding logic instead.
            ci.cancel();
            GumWormRiding.onPlayerJump(head, charge);
        }
    }

    private static float acmorph$dummyRoll(Player head) {
        // Roll is 0 when the head has no dummy or the dummy isn't a Gum Worm. The partial tick is
        // fixed at 1.0.
        return ClientMorphData.getDummy(head) instanceof GumWormEntity dummy
                ? dummy.getBodyZRot(1.0F) : 0F;
    }
}

/*
 * Mixin hooks that change how players in a morph behave as entities: movement through blocks and
 * fluids, the hitbox and collision sweep, fire immunity, the view turn while captured, sounds, eye
 * height, and seating one player on another. Most hooks start at a method's head, cast this to
 * Entity, return at once unless it is a Player, and ask MorphQuery about the morph state. When a
 * hook applies it cancels the vanilla body or sets the return value. The only state kept here is a
 * per-player step counter for candicorn gallop sounds. Mount hooks match either the vehicle's
 * morph type or, for the candicorn, the passenger's.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.server.DeepOneAbilities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entity-level morph overrides: physics, hitbox, sounds, eye height and
 * player-on-player mount seating.
 */
@Mixin(Entity.class)
public class EntityMixin {

    /**
     * Shadow of the entity's own m_20272_, used by the move redirect below; Mixin links it to the
     * real method, so this throwing body never runs.
     */
    @Shadow
    private Vec3 m_20272_(Vec3 movement) {
        throw new AssertionError();
    }

    /**
     * Burrowed, digging or fish-bucketed players pass through blocks.
     */
    @Inject(method = "baseTick", at = @At("HEAD"))
    private void acmorph$burrowPhasing(CallbackInfo ci) {
        // The cast through Object lets the mixin class treat itself as the Entity it is applied
        // to.
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (MorphQuery.isBurrowed(player)
                || MorphQuery.isCorrodentDigging(player)
                || MorphQuery.isGumWormDigging(player)
                || MorphQuery.isFishBucketed(player)) {
            // Sets the entity's f_19794_ flag at the head of every baseTick while any of the four
            // states holds; this hook never clears it.
            self.f_19794_ = true;
        }
    }

    /**
     * Wading morphs never start swimming in flowing water: the fluid jump
     * threshold becomes unreachable unless the player is in lava.
     */
    @Inject(method = "getFluidJumpThreshold", at = @At("HEAD"), cancellable = true)
    private void acmorph$wadedShallowsAreNeverSwum(CallbackInfoReturnable<Double> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        // In lava (m_20077_ true) the vanilla threshold is kept even for wading morphs.
        if (!player.m_20077_()
                && MorphQuery.wadesThroughFlowingWater(player)) {
            cir.setReturnValue(Double.MAX_VALUE);
        }
    }

    /**
     * While burrowed, the bounding box is pinned to the burrow anchor,
     * bottom-centered on it.
     */
    @Inject(method = "getBoundingBox", at = @At("HEAD"), cancellable = true)
    private void acmorph$burrowedHitboxStaysAtTheHole(
            CallbackInfoReturnable<AABB> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        Vec3 anchor = MorphQuery.burrowAnchor(player);
        if (anchor == null) return;
        // Example: width 0.6, height 1.8, anchor (10, 64, 5) gives a box from (9.7, 64, 4.7) to
        // (10.3, 65.8, 5.3), whatever the player's real position.
        double half = self.m_20205_() / 2.0;
        cir.setReturnValue(new AABB(anchor.f_82479_ - half, anchor.f_82480_,
                anchor.f_82481_ - half, anchor.f_82479_ + half,
                anchor.f_82480_ + self.m_20206_(), anchor.f_82481_ + half));
    }

    /**
     * Gum worm, luxtructosaurus and tremorzilla morphs are fire immune.
     */
    @Inject(method = "fireImmune", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphFireImmune(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        MorphType type = MorphQuery.getType(player);
        // Other types, and a null type for an unmorphed player, fall through to the vanilla
        // result.
        if (type == MorphType.GUM_WORM
                || type == MorphType.LUXTRUCTOSAURUS
                || type == MorphType.TREMORZILLA) {
            cir.setReturnValue(true);
        }
    }

    /**
     * A digging gum worm is neither pushed by nor counted as inside any fluid.
     */
    @Inject(method = "updateFluidHeightAndDoFluidPushing",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$gumWormDigIgnoresFluids(
            TagKey<Fluid> fluidTag, double motionScale,
            CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (MorphQuery.isGumWormDigging(player)) {
            // Returning false before any vanilla work means no fluid height is stored and no push
            // is applied for that tag.
            cir.setReturnValue(false);
        }
    }

    /**
     * A captured player can't turn its yaw on the client; only pitch follows
     * mouse input.
     */
    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void acmorph$capturedVictimLookLock(double yRot, double xRot, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        // Runs only on the client side (m_5776_) and only for a captured victim; elsewhere the
        // vanilla turn runs untouched.
        if (!player.m_9236_().m_5776_() || !MorphQuery.isCapturedVictim(player)) return;

        // Cancelling drops the yaw input entirely, so the pitch below is the only rotation
        // applied.
        ci.cancel();
        // Mouse delta is scaled by 0.15 to degrees; e.g. xRot 10 adds 1.5 degrees, and the sum is
        // clamped to the range -90 to 90.
        float pitch = (float) xRot * 0.15f;
        player.m_146926_(Mth.m_14036_(player.m_146909_() + pitch, -90f, 90f));
        // The previous-tick pitch gets the same delta and clamp as the current one, so the two
        // stay in step.
        player.f_19860_ = Mth.m_14036_(player.f_19860_ + pitch, -90f, 90f);
        if (player.m_20202_() != null) {
            // If the player is riding something, the vehicle gets its m_7340_ callback with the
            // player, as after a normal turn.
            player.m_20202_().m_7340_(player);
        }
    }

    /**
     * Morphed players don't throw sprint dust.
     */
    @Inject(method = "spawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void acmorph$noMorphedSprintDust(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (MorphQuery.isMorphed(player)) ci.cancel();
    }

    /**
     * Morphed players don't play the vanilla player fall sounds.
     */
    @Inject(method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$silenceMorphedFallSound(SoundEvent sound,
            float volume, float pitch, CallbackInfo ci) {
        // Only these four sound events are filtered; any other sound returns before the morph
        // lookup and plays normally.
        if (sound != SoundEvents.f_12276_ && sound != SoundEvents.f_12319_
                && sound != SoundEvents.f_11916_
                && sound != SoundEvents.f_11908_) return;
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (MorphQuery.isMorphed(player)) ci.cancel();
    }

    /**
     * Step sounds: a boundroid head winched by a boundroid-morphed player is
     * silent, a player riding a candicorn-morphed player plays the candicorn's
     * hoof sounds instead (server side), and morphed players make no vanilla
     * step sound.
     */
    @Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true)
    private void acmorph$silenceMorphedStepSound(
            BlockPos pos, BlockState state, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Checked first: a boundroid whose winch is a boundroid-morphed player is always silent,
        // whatever else holds.
        if (self instanceof BoundroidEntity boundroid
                    && boundroid.getWinch() instanceof Player winch
                    && MorphQuery.getType(winch) == MorphType.BOUNDROID) {
            ci.cancel();
            return;
        }
        // A candicorn rider takes this branch even if the rider is morphed too, so the plain morph
        // silencing below never sees it.
        if (self instanceof Player rider && MorphQuery.candicornSteedOf(rider) != null) {
            ci.cancel();
            // Both sides cancel the vanilla sound, but only the server plays the replacement, so
            // it is heard once through the level broadcast.
            if (!rider.m_9236_().m_5776_()) acmorph$candicornRiddenStep(rider, pos, state);
            return;
        }
        if (self instanceof Player player && MorphQuery.isMorphed(player)) {
            // Unmorphed players and all other entities keep the vanilla step sound.
            ci.cancel();
        }
    }

    /** uuid → [step count, tick of last step]. */
    private static final Map<UUID, int[]> ACMORPH$GALLOP_COUNTERS
            = new ConcurrentHashMap<>();

    /**
     * Height of the vallumraptor's back above the mount's feet, used with the two torso values
     * below to place the rider.
     */
    private static final double ACMORPH_VALLUMRAPTOR_BACK_Y = 1.0625;
    /**
     * Subtracted from the back height; with the clearance the rider sits 1.0625 + 0.2 - 0.75 =
     * 0.5125 above the mount's y.
     */
    private static final double ACMORPH_SEATED_TORSO_Y = 0.75;
    private static final double ACMORPH_SEATED_TORSO_CLEARANCE = 0.2;

    /**
     * Called only from the server branch of the step hook, with the rider as mount; reads and
     * updates that player's counter in ACMORPH$GALLOP_COUNTERS.
     */
    private static void acmorph$candicornRiddenStep(Player mount, BlockPos pos, BlockState state) {
        // For a state where m_278721_ is true no sound is played and the counter is left
        // unchanged.
        if (state.m_278721_()) return;
        // The block above the step position supplies the sound when it is Blocks.f_50125_.
        BlockState above = mount.m_9236_().m_8055_(pos.m_7494_());
        SoundType soundType = above.m_60713_(Blocks.f_50125_) ? above.m_60827_() : state.m_60827_();
        // A fresh array starts at count 0 and last tick 0, so the first step ever also has a large
        // tick gap.
        int[] counter = ACMORPH$GALLOP_COUNTERS.computeIfAbsent(mount.m_20148_(), k -> new int[2]);
        // A gap of more than 10 ticks between steps restarts the cycle.
        if (mount.f_19797_ - counter[1] > 10) counter[0] = 0;
        counter[1] = mount.f_19797_;
        // Example: steps 1 to 5 play the plain step, 6 gallops, 7 to 10 step, 11 is silent, 12
        // gallops, 13 to 17 are silent, 18 gallops, and so on until a gap resets the count.
        counter[0]++;
        int count = counter[0];
        // Every sixth step after the fifth gallops; plain steps only for the first ten.
        if (count > 5 && count % 6 == 0) {
            // Gallop volume is 0.2 of the block sound type's volume; the pitch is the type's pitch
            // unchanged.
            mount.m_9236_().m_6263_(null, mount.m_20185_(), mount.m_20186_(), mount.m_20189_(),
                    ACSoundRegistry.CANDICORN_GALLOP.get(), SoundSource.HOSTILE,
                    soundType.m_56773_() * 0.2F, soundType.m_56774_());
        }
        else if (count <= 10) {
            // Plain steps are quieter, at 0.15 of the block sound type's volume.
            mount.m_9236_().m_6263_(null, mount.m_20185_(), mount.m_20186_(), mount.m_20189_(),
                    ACSoundRegistry.CANDICORN_STEP.get(), SoundSource.HOSTILE,
                    soundType.m_56773_() * 0.15F, soundType.m_56774_());
        }
    }

    /**
     * A deep one mage morph makes no swim sound while not submerged.
     */
    @Inject(method = "playSwimSound", at = @At("HEAD"), cancellable = true)
    private void acmorph$silenceBubbledMageSwimSound(float volume, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        // Other morph types, and a submerged mage, keep the vanilla swim sound.
        if (MorphQuery.getType(player) == MorphType.DEEP_ONE_MAGE
                && !DeepOneAbilities.isMageSubmerged(player)) {
            ci.cancel();
        }
    }

    /**
     * Seats a player on a tremorzilla-morphed player, facing along the body
     * yaw. The rider's look is clamped to ±105° of the body unless the
     * tremorzilla is firing.
     */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$tremorzillaSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player mount) || !(passenger instanceof Player rider)) return;
        // Applies only while this player really carries the rider (m_20363_); otherwise the other
        // seat hooks or vanilla positioning run.
        if (MorphQuery.getType(mount) != MorphType.TREMORZILLA || !mount.m_20363_(rider)) return;
        ci.cancel();
        Float driveYaw = MorphQuery.tremorzillaDriveYaw(mount);
        // Without a drive yaw the mount's current body yaw field is used as is, and the mount is
        // not rotated.
        float bodyYaw = driveYaw != null ? driveYaw : mount.f_20883_;
        if (driveYaw != null) mount.m_5618_(bodyYaw);
        // The seat offset (0, 2, 1) is turned by the negated body yaw in radians; at yaw 0 it
        // stays (0, 2, 1).
        Vec3 seat = new Vec3(0.0, 2.0, 1.0).m_82524_((float) Math.toRadians(-bodyYaw));
        rider.m_5618_(bodyYaw);
        // The rider's fall distance is zeroed on every seat update.
        rider.f_19789_ = 0.0F;
        if (!MorphQuery.isTremorzillaFiring(mount)) {
            // Example: rider yaw 170 and body 20 wrap to 150, clamp to 105, and all three stored
            // yaws shift by -45, keeping their differences.
            float wrapped = Mth.m_14177_(rider.m_146908_() - bodyYaw);
            float clamped = Mth.m_14036_(wrapped, -105F, 105F);
            // The previous-tick yaw values are shifted by the same delta as the current yaw, so
            // their difference to it is kept.
            rider.f_19859_ += clamped - wrapped;
            rider.f_20884_ += clamped - wrapped;
            rider.m_146922_(rider.m_146908_() + clamped - wrapped);
            rider.m_5616_(rider.m_146908_());
        }
        // The seat height adds the mount's m_6048_ on top of the offset's y of 2.
        moveFunction.m_20372_(rider, mount.m_20185_() + seat.f_82479_,
                mount.m_20186_() + seat.f_82480_ + mount.m_6048_(),
                mount.m_20189_() + seat.f_82481_);
    }

    /** Morphed players use the morph's eye height. */
    @Inject(method = "getEyeHeight()F", at = @At("HEAD"), cancellable = true)
    private void acmorph$forsakenEyeHeight(CallbackInfoReturnable<Float> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        // A morph type takes precedence; only an unmorphed candicorn rider gets the fixed eye
        // height.
        MorphType type = MorphQuery.getType(player);
        if (type != null) {
            cir.setReturnValue(MorphQuery.morphEyeHeight(type, player));
        }
        else if (MorphQuery.candicornSteedOf(player) != null) {
            // Players that are neither morphed nor riding a candicorn fall through to the vanilla
            // eye height.
            cir.setReturnValue(ACMORPH_CANDICORN_EYE);
        }
    }

    /** Eye height of a player riding a candicorn-morphed player. */
    private static final float ACMORPH_CANDICORN_EYE = 2.9075F;

    /** An underzealot morph carries its passenger at the top of its body. */
    @Inject(method = "getPassengersRidingOffset", at = @At("HEAD"), cancellable = true)
    private void acmorph$underzealotCarryHeight(CallbackInfoReturnable<Double> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && MorphQuery.getType(player) == MorphType.UNDERZEALOT) {
            // The offset equals the morphed player's full m_20206_, so the passenger sits on top
            // of the body.
            cir.setReturnValue((double) player.m_20206_());
        }
    }

    /**
     * A candicorn-morphed passenger is placed at its rider's position and
     * turned to the rider's body yaw.
     */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$candicornSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Unlike the other seat hooks, the morph type checked is the passenger's: an unmorphed
        // player carries a candicorn-morphed player.
        if (!(self instanceof Player rider) || !(passenger instanceof Player steed)) return;
        if (MorphQuery.getType(steed) != MorphType.CANDICORN || !rider.m_20363_(steed)) return;
        ci.cancel();
        // The steed turns to the rider's body yaw, so they face the same way.
        steed.m_5618_(rider.f_20883_);
        passenger.f_19789_ = 0.0F;
        // The steed is moved to the rider's exact position with no offset, and no yaw clamp is
        // applied.
        moveFunction.m_20372_(passenger,
                rider.m_20185_(), rider.m_20186_(), rider.m_20189_());
    }

    /** Seats a player on a tremorsaurus-morphed player, look clamped to ±105°. */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$tremorsaurusSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player mount) || !(passenger instanceof Player rider)) return;
        if (MorphQuery.getType(mount) != MorphType.TREMORSAURUS || !mount.m_20363_(rider)) return;
        ci.cancel();
        Float driveYaw = MorphQuery.tremorsaurusDriveYaw(mount);
        float bodyYaw = driveYaw != null ? driveYaw : mount.f_20883_;
        // Offset (0, 0.1, 0.6) before rotation; unlike the tremorzilla seat, the look clamp here
        // is applied on every update.
        Vec3 seat = new Vec3(0.0, 0.1, 0.6).m_82524_((float) Math.toRadians(-bodyYaw));
        if (driveYaw != null) mount.m_5618_(bodyYaw);
        rider.m_5618_(bodyYaw);
        rider.f_19789_ = 0.0F;
        float wrapped = Mth.m_14177_(rider.m_146908_() - bodyYaw);
        float clamped = Mth.m_14036_(wrapped, -105F, 105F);
        rider.f_19859_ += clamped - wrapped;
        rider.f_20884_ += clamped - wrapped;
        rider.m_146922_(rider.m_146908_() + clamped - wrapped);
        rider.m_5616_(rider.m_146908_());
        moveFunction.m_20372_(rider,
                mount.m_20185_() + seat.f_82479_,
                mount.m_20186_() + seat.f_82480_ + mount.m_6048_(),
                mount.m_20189_() + seat.f_82481_);
    }

    /**
     * Seats a player on an atlatitan-morphed player, look clamped to ±105°.
     * The seat moves up and back with the stomp rear-up.
     */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$atlatitanSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player mount) || !(passenger instanceof Player rider)) return;
        if (MorphQuery.getType(mount) != MorphType.ATLATITAN || !mount.m_20363_(rider)) return;
        ci.cancel();
        // While driven, prefer the drawn body yaw, then the drive yaw, then the body yaw.
        Float driveYaw = MorphQuery.atlatitanDriveYaw(mount);
        // SauropodBodyYaw.peek is consulted only while a drive yaw exists; when not driven the
        // body yaw field is used.
        Float drawnYaw = driveYaw == null ? null : SauropodBodyYaw.peek(mount);
        float bodyYaw = drawnYaw != null ? drawnYaw
                : driveYaw != null ? driveYaw : mount.f_20883_;
        float rear = MorphQuery.atlatitanStompRear(mount);
        // Example: rear 0 gives offset (0, 0.5, 0.5); rear 1 gives (0, 2.0, -4.0), i.e. 1.5 higher
        // and 4.5 further back.
        Vec3 seat = new Vec3(0.0, 0.5 + rear * 1.5, 0.5 + rear * -4.5)
                .m_82524_((float) Math.toRadians(-bodyYaw));
        if (driveYaw != null) mount.m_5618_(bodyYaw);
        rider.m_5618_(bodyYaw);
        rider.f_19789_ = 0.0F;
        float wrapped = Mth.m_14177_(rider.m_146908_() - bodyYaw);
        float clamped = Mth.m_14036_(wrapped, -105F, 105F);
        rider.f_19859_ += clamped - wrapped;
        rider.f_20884_ += clamped - wrapped;
        rider.m_146922_(rider.m_146908_() + clamped - wrapped);
        rider.m_5616_(rider.m_146908_());
        moveFunction.m_20372_(rider,
                mount.m_20185_() + seat.f_82479_,
                mount.m_20186_() + seat.f_82480_ + mount.m_6048_(),
                mount.m_20189_() + seat.f_82481_);
    }

    /**
     * A subterranodon-morphed player carries its rider below its body; the
     * hold offset follows the mount's pitch and flight progress.
     */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$subterranodonSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player mount) || !(passenger instanceof Player rider)) return;
        if (MorphQuery.getType(mount) != MorphType.SUBTERRANODON || !mount.m_20363_(rider)) return;
        ci.cancel();
        Float driveYaw = MorphQuery.subterranodonDriveYaw(mount);
        float bodyYaw = driveYaw != null ? driveYaw : mount.f_20883_;
        float flight = MorphQuery.subterranodonFlight(mount);
        // The hold offset is turned first by the mount's pitch, then by the negated body yaw;
        // flight 0 gives z 0.2, flight 1 gives z -1.3.
        Vec3 hold = new Vec3(0.0, 0.0, 0.2 - 1.5 * flight)
                .m_82496_((float) Math.toRadians(mount.m_146909_()))
                .m_82524_((float) Math.toRadians(-bodyYaw));
        if (driveYaw != null) mount.m_5618_(bodyYaw);
        rider.m_5618_(bodyYaw);
        rider.f_19789_ = 0.0F;
        // No yaw clamp here; the rider's m_5616_ is simply set to its own current yaw.
        rider.m_5616_(rider.m_146908_());
        // The rider hangs below: with rider height 1.8 the y is 2.3 under the mount at flight 0
        // and 2.05 under it at flight 1; the rotated hold's y part is not used.
        moveFunction.m_20372_(rider,
                mount.m_20185_() + hold.f_82479_,
                mount.m_20186_() - rider.m_20206_() - 0.5
                        + 0.25 * flight,
                mount.m_20189_() + hold.f_82481_);
    }

    /** Seats a player on a vallumraptor-morphed player, look clamped to ±105°. */
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void acmorph$vallumraptorSeat(
            Entity passenger, Entity.MoveFunction moveFunction, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player mount) || !(passenger instanceof Player rider)) return;
        if (MorphQuery.getType(mount) != MorphType.VALLUMRAPTOR || !mount.m_20363_(rider)) return;
        ci.cancel();
        Float driveYaw = MorphQuery.vallumraptorDriveYaw(mount);
        float bodyYaw = driveYaw != null ? driveYaw : mount.f_20883_;
        Vec3 seat = new Vec3(0.0, 0.0, 0.15).m_82524_((float) Math.toRadians(-bodyYaw));
        if (driveYaw != null) mount.m_5618_(bodyYaw);
        rider.m_5618_(bodyYaw);
        rider.f_19789_ = 0.0F;
        float wrapped = Mth.m_14177_(rider.m_146908_() - bodyYaw);
        float clamped = Mth.m_14036_(wrapped, -105F, 105F);
        rider.f_19859_ += clamped - wrapped;
        rider.f_20884_ += clamped - wrapped;
        rider.m_146922_(rider.m_146908_() + clamped - wrapped);
        rider.m_5616_(rider.m_146908_());
        // The y ignores m_6048_ and uses the fixed back and torso constants instead.
        moveFunction.m_20372_(rider,
                mount.m_20185_() + seat.f_82479_,
                mount.m_20186_() + ACMORPH_VALLUMRAPTOR_BACK_Y
                        + ACMORPH_SEATED_TORSO_CLEARANCE - ACMORPH_SEATED_TORSO_Y,
                mount.m_20189_() + seat.f_82481_);
    }

    /**
     * Dismounting from any morph mount puts the passenger at the vehicle's
     * feet position.
     */
    @Inject(method = "getDismountLocationForPassenger", at = @At("HEAD"), cancellable = true)
    private void acmorph$candicornDismount(LivingEntity passenger, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;
        // The candicorn case is matched by the passenger's morph; the remaining five cases are
        // matched by the vehicle's own morph.
        if (self instanceof Player rider
                && passenger instanceof Player steed
                && MorphQuery.getType(steed) == MorphType.CANDICORN) {
            // Every case returns the vehicle's x and z with its bounding box's f_82289_ as y, so
            // the passenger lands at the vehicle's base.
            cir.setReturnValue(new Vec3(rider.m_20185_(), rider.m_20191_().f_82289_, rider.m_20189_()));
        }
        else if (self instanceof Player kaiju
                && MorphQuery.getType(kaiju) == MorphType.TREMORZILLA) {
            cir.setReturnValue(new Vec3(kaiju.m_20185_(), kaiju.m_20191_().f_82289_, kaiju.m_20189_()));
        }
        else if (self instanceof Player mount
                && MorphQuery.getType(mount) == MorphType.TREMORSAURUS) {
            cir.setReturnValue(new Vec3(mount.m_20185_(), mount.m_20191_().f_82289_, mount.m_20189_()));
        }
        else if (self instanceof Player sauropod
                && MorphQuery.getType(sauropod) == MorphType.ATLATITAN) {
            cir.setReturnValue(new Vec3(sauropod.m_20185_(), sauropod.m_20191_().f_82289_, sauropod.m_20189_()));
        }
        else if (self instanceof Player pterosaur
                && MorphQuery.getType(pterosaur) == MorphType.SUBTERRANODON) {
            cir.setReturnValue(new Vec3(pterosaur.m_20185_(), pterosaur.m_20191_().f_82289_, pterosaur.m_20189_()));
        }
        else if (self instanceof Player raptor
                && MorphQuery.getType(raptor) == MorphType.VALLUMRAPTOR) {
            cir.setReturnValue(new Vec3(raptor.m_20185_(), raptor.m_20191_().f_82289_, raptor.m_20189_()));
        }
    }

    /** A caramel cube morph doesn't get stuck in Blocks.f_50493_. */
    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void acmorph$caramelCubeIgnoresOwnCaramel(BlockState state, Vec3 speedMultiplier, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // The block check comes first, so for every other block the player lookup is skipped and
        // vanilla handling runs.
        if (!state.m_60713_(Blocks.f_50493_)) return;
        if (!(self instanceof Player player)) return;
        if (MorphQuery.getType(player) == MorphType.CARAMEL_CUBE) {
            ci.cancel();
        }
    }

    /**
     * When a morph collision box applies, the collision sweep runs with it and
     * the real bounding box is restored afterwards.
     */
    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 acmorph$carriedSubterranodonCollide(Entity self, Vec3 movement) {
        // A null collision box means no morph override, and the call goes straight to m_20272_
        // with the original box.
        AABB sweepBox = MorphQuery.morphCollisionBox(self);
        if (sweepBox == null) return m_20272_(movement);
        AABB own = self.m_20191_();
        // The sweep box is swapped in only for the duration of the m_20272_ call.
        self.m_20011_(sweepBox);
        try {
            return m_20272_(movement);
        } finally {
            // finally restores the original box even if m_20272_ throws, so the sweep box never
            // stays set on the entity.
            self.m_20011_(own);
        }
    }

    /**
     * A carried subterranodon reported on ground is set airborne again when
     * nothing solid sits directly below it.
     */
    @Inject(method = "move", at = @At("RETURN"))
    private void acmorph$carriedSubterranodonStaysAirborne(
            MoverType mover, Vec3 movement, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Runs after every move, but only acts when the entity reports on ground (m_20096_) and
        // has a carried rider.
        if (!self.m_20096_() || MorphQuery.subterranodonCarriedRider(self) == null) return;
        // Probes a box lowered by 0.001 below the current bounding box.
        AABB below = self.m_20191_().m_82386_(0.0, -0.001, 0.0);
        for (VoxelShape shape
                : self.m_9236_().m_186434_(self, below)) {
            // If there are no shapes, or every shape is empty, the loop finishes and the flags
            // below are cleared.
            if (!shape.m_83281_()) return;   // real ground: leave the flag alone
        }
        // Both the on-ground flag and f_201939_ are cleared, so nothing below is treated as ground
        // this tick.
        self.m_6853_(false);
        self.f_201939_ = false;
    }
}

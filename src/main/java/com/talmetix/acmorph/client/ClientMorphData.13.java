package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.render.entity.LuxtructosaurusRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.TremorzillaBodyYaw;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side morph state and effects, kept per player UUID in static maps so that several morphed
 * players can be animated at once.
 */
public final class ClientMorphData {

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

   /**
    * Ground position where the current stride began, used to measure how far the player has moved
    * since then.
    */
   private static final class SauropodStride {

      double lastStompX;

      double lastStompZ;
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

   private static Field sauropodLastYawBeforeWhipField;

   private static Method sauropodTickMultipartMethod;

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
         SimpleParticleType smoke = (SimpleParticleType)ACParticleRegistry.TEPHRA_SMALL.get();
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

}

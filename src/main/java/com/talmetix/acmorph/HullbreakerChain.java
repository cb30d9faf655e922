package com.talmetix.acmorph;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Kinematic chain solve for the Hullbreaker morph.
 * A yaw ring buffer makes each joint trail the player's body yaw, a lateral swim wave is scaled
 * by movement speed and eased out while grounded, and vertical movement tilts the chain's pitch.
 */
public final class HullbreakerChain {
    public static final int PARTS = 5;

    /** Body height in blocks; the chain is centred at half of it above the feet. */
    private static final float BODY_HEIGHT = 4.5F;
    /** Per-tick cap on pitch change, in degrees. */
    private static final float PITCH_RATE = 2.5F;

    /** Mutable rotor state kept between steps. */
    public static final class Rotors {
        /**
         * The 128 entries are a power of two, so yawFromBuffer can wrap with a mask.
         */
        final float[] yawBuffer = new float[128];
        /**
         * -1 marks an unseeded buffer that step() fills on first use.
         */
        int yawPointer = -1;
        public float walkPos;
        public float walkSpeed;
        public float fishPitch;
        public float landProgress;
    }

    private HullbreakerChain() {
    }

    /**
     * Advances the walk/pitch accumulators and returns the PARTS joint centres in world space.
     *
     * @param moved3D distance moved this tick
     * @param deltaY  vertical movement folded into the pitch
     */
    public static Vec3[] step(Player player, Rotors rotors, float bodyYaw, double moved3D, double deltaY) {
        // Eases walkSpeed 40% of the way toward min(moved3D * 3, 1). Moving 0.2 blocks from rest
        // gives a target of 0.6 and a walkSpeed of 0.24.
        rotors.walkSpeed += (Math.min((float) moved3D * 3F, 1.0F) - rotors.walkSpeed) * 0.4F;
        rotors.walkPos += rotors.walkSpeed;

        // deltaY * 2 is clamped to ±1.4 radians and converted to degrees. The negation makes
        // rising give a negative pitch.
        float targetPitch = Mth.m_14036_((float) deltaY * 2.0F, -1.4F, 1.4F) * -57.295776F;
        rotors.fishPitch = Mth.m_14148_(rotors.fishPitch, targetPitch, PITCH_RATE);

        // Grounded means on land only: being in water does not count.
        boolean grounded = player.m_20096_() && !player.m_20072_();
        // landProgress moves by 1 per tick within 0..PARTS, so the swim fades in or out over five
        // ticks.
        if (grounded && rotors.landProgress < (float) PARTS) {
            rotors.landProgress += 1.0F;
        } else if (!grounded && rotors.landProgress > 0.0F) {
            rotors.landProgress -= 1.0F;
        }

        // Seeding every slot with the current yaw keeps the first lagged reads from aiming at 0.
        if (rotors.yawPointer == -1) {
            Arrays.fill(rotors.yawBuffer, bodyYaw);
        }
        if (++rotors.yawPointer == rotors.yawBuffer.length) {
            rotors.yawPointer = 0;
        }
        rotors.yawBuffer[rotors.yawPointer] = bodyYaw;
        // Maps landProgress 0..5 to 0..1. At 5 the swim offset is fully cancelled.
        float land = rotors.landProgress * 0.2F;
        Vec3 center = player.m_20182_().m_82520_(0.0D, BODY_HEIGHT / 2.0D, 0.0D);
        Vec3[] centers = new Vec3[PARTS];
        // The head joint uses the live yaw plus the player's pitch. The other joints lag 2, 4, 6
        // and 8 ticks, and each is offset from the previous joint.
        centers[0] = rotateOffsetVec(new Vec3(0.0D, 0.0D, 3.5D), rotors.fishPitch + player.m_146909_(), player.m_6080_()).m_82549_(center);
        centers[1] = rotateOffsetVec(new Vec3(swimDegree(player, rotors, 1F, 4F, land), 0F, -3.5F), rotors.fishPitch, yawFromBuffer(rotors, 2)).m_82549_(center);
        centers[2] = rotateOffsetVec(new Vec3(swimDegree(player, rotors, 1F, 3F, land), 0F, -2.0F), rotors.fishPitch, yawFromBuffer(rotors, 4)).m_82549_(centers[1]);
        centers[3] = rotateOffsetVec(new Vec3(swimDegree(player, rotors, 2F, 2F, land), 0F, -2.65F), rotors.fishPitch, yawFromBuffer(rotors, 6)).m_82549_(centers[2]);
        centers[4] = rotateOffsetVec(new Vec3(swimDegree(player, rotors, 1.5F, 1F, land), 0F, -3F), rotors.fishPitch, yawFromBuffer(rotors, 8)).m_82549_(centers[3]);
        
        return centers;
    }

    /**
     * Lateral offset of one joint: a walk swing scaled by walk speed plus an idle sine that fades
     * as walk speed rises, both eased out by land progress. `width` scales the lateral travel.
     */
    private static double swimDegree(Player player, Rotors rotors, float width, float sinOffset, float land) {
        double move = Math.cos(rotors.walkPos * 0.33F + sinOffset) * rotors.walkSpeed * width * 0.8F;
        double idle = Math.sin(player.m_9236_().m_46467_() * 0.05F + sinOffset) * width * 0.5F;
        return (move + idle * (1.0F - rotors.walkSpeed)) * (1.0F - land);
    }

    /** Buffered yaw from `pointer` ticks back, wrapped to the 128-entry ring. */
    private static float yawFromBuffer(Rotors rotors, int pointer) {
        // Subtraction binds before the mask, and the mask works only for a length of 128. With
        // yawPointer 0 and pointer 2, -2 & 127 gives 126.
        return rotors.yawBuffer[rotors.yawPointer - pointer & 127];
    }

    /** Rotates a local joint offset by the given pitch and yaw (degrees). */
    private static Vec3 rotateOffsetVec(Vec3 offset, float xRot, float yRot) {
        return offset.m_82496_(-xRot * 0.017453292F).m_82524_(-yRot * 0.017453292F);
    }
}

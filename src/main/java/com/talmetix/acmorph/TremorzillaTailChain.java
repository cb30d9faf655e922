/*
 * Turns a per-player Rotors state, a body yaw and the whip inputs into the world positions of five
 * chained tail segments, one step per call. Each step records the change in body yaw in a ring
 * buffer, eases the tail pitch and yaw toward their targets, then chains the OFFSETS outward from
 * a root at half the player's height.
 */
package com.talmetix.acmorph;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Tremorzilla morph tail segments: the tail yaw lags behind recent body-yaw changes,
 * and the whip animation drives tail pitch and yaw.
 */
public final class TremorzillaTailChain {

	public static final int PARTS = 5;
	private static final int LAG_TICKS = 20;
	private static final float MAX_TAIL_YAW = 150f;
	private static final Vec3[] OFFSETS = {
			new Vec3(0.0, -4.0, -3.5),
			new Vec3(0, -0.25, -3.25),
			new Vec3(0, 0, -2.5),
			new Vec3(0, 0, -2.5),
			new Vec3(0, 0, -2),
	};

	public static final class Rotors {
		public float tailXRot;
		public float tailYRot;
		final float[] yawDeltas = new float[128];
		int yawPointer = -1;
		float lastBodyYaw;
	}

	private TremorzillaTailChain() {}

	/** Advances the tail rotors one tick and returns the segment centers. */
	public static Vec3[] step(
			Player player,
			Rotors rotors,
			boolean tailAttacking,
			int attackTick,
			float bodyYaw,
			float tailYaw) {
		float diff;
		// A pointer of -1 marks a fresh Rotors: the buffer is zeroed and the first delta is 0, so
		// no earlier turn leaks into the tail.
		if (rotors.yawPointer == -1) {
			Arrays.fill(rotors.yawDeltas, 0F);
			diff = 0F;
		} else {
			diff = Mth.m_14118_(rotors.lastBodyYaw, bodyYaw);
		}
		rotors.lastBodyYaw = bodyYaw;
		rotors.yawPointer++;
		if (rotors.yawPointer == rotors.yawDeltas.length) {
			rotors.yawPointer = 0;
		}
		rotors.yawDeltas[rotors.yawPointer] = diff;

		float tailRotateSpeed = tailAttacking ? 25 : 5;
		rotors.tailXRot = Mth.m_14121_(rotors.tailXRot, tailXRot(tailAttacking, attackTick), tailRotateSpeed);
		rotors.tailYRot = Mth.m_14121_(
				rotors.tailYRot,
				tailYRot(player, rotors, tailAttacking, attackTick, bodyYaw, tailYaw),
				tailRotateSpeed);

		Vec3 root = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5f, 0);
		float xPerSeg = rotors.tailXRot / (float) PARTS;
		float yPerSeg = rotors.tailYRot / (float) PARTS;
		Vec3[] positions = new Vec3[PARTS];
		Vec3 prev = root;
		for (int i = 0; i < PARTS; i++) {
			// Segment i is yawed by (i + 1) shares of tailYRot, so with tailYRot 50 the first
			// segment sits at bodyYaw + 10 and the last at bodyYaw + 50.
			Vec3 rotated = rotateOffsetVec(OFFSETS[i], xPerSeg, bodyYaw + yPerSeg * (float) (i + 1));
			positions[i] = prev.m_82549_(rotated);
			prev = positions[i];
		}
		return positions;
	}

	private static float tailXRot(boolean tailAttacking, int attackTick) {
		return tailAttacking && attackTick > 10 ? 45f : 0f;
	}

	private static float tailYRot(
			Player player, Rotors rotors, boolean tailAttacking, int attackTick, float bodyYaw, float tailYaw) {
		if (tailAttacking) {
			float yawDiff = Mth.m_14118_(bodyYaw, tailYaw);
			return yawDiff + attackTick > 15 ? -70f : 70f;
		}
		// The target is the negated sum of the last 20 deltas, clamped: turning 10 degrees per
		// tick for 20 ticks sums to 200 and clamps to -150.
		float target = -sumRecentDeltas(rotors, LAG_TICKS);
		target = Mth.m_14036_(target, -MAX_TAIL_YAW, MAX_TAIL_YAW);
		return target + (float) (Math.sin((float) player.m_9236_().m_46467_() * 0.03f) * 10f);
	}

	private static float sumRecentDeltas(Rotors rotors, int ticks) {
		float sum = 0F;
		for (int i = 0; i < ticks; i++) {
			// The mask wraps indices only because the buffer length of 128 is a power of two; with
			// yawPointer 3 and i = 5, the index -2 & 127 gives 126.
			int idx = rotors.yawPointer - i & rotors.yawDeltas.length - 1;
			sum += rotors.yawDeltas[idx];
		}
		return sum;
	}

	private static Vec3 rotateOffsetVec(Vec3 offset, float xRot, float yRot) {
		return offset.m_82496_(-xRot * ((float) Math.PI / 180f)).m_82524_(-yRot * ((float) Math.PI / 180f));
	}
}

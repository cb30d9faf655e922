package com.talmetix.acmorph;

import com.talmetix.acmorph.server.MorphYaws;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tremorzilla body yaw: drive yaw, blending toward the head yaw while aiming the
 * beam, and the tail whip.
 */
public final class TremorzillaBodyYaw {

	private static final float WHIP_APPROACH = 70f;
	private static final float WHIP_RETURN = 15f;

	/** Tick after which the tail whip swings back to the pre-whip yaw. */
	public static final int WHIP_END_TICK = 25;

	private TremorzillaBodyYaw() {}

	/** Body yaw while the whip runs. */
	public static float whipYaw(float currentYaw, float lastTailYaw, boolean rightTail, int tailAnimTick) {
		// Past the end tick the body returns to the pre-whip yaw at up to 15° per tick.
		if (tailAnimTick > WHIP_END_TICK) {
			return Mth.m_14148_(currentYaw, lastTailYaw, WHIP_RETURN);
		}
		// This mirrors the swing so a right-tail whip turns the opposite way.
		float dir = rightTail ? -1f : 1f;
		// Ticks 0–4 wind the tail back toward -10° (tick 4 gives -8°). Ticks 5–10 hold at 0. From
		// tick 10 it ramps to 170° at tick 25; tick 17 gives 7/15 × 170 ≈ 79.3°.
		float targetTailYaw = tailAnimTick < 5
				? (float) tailAnimTick / 5f * -10f
				: Mth.m_14036_((tailAnimTick - 10) / 15f, 0f, 1f) * 170f;
		return Mth.m_14148_(currentYaw, lastTailYaw + dir * targetTailYaw, WHIP_APPROACH);
	}

	/**
	 * Body yaw for this tick: the drive yaw while driving, otherwise the base body yaw
	 * blended toward the head yaw by how far the beam is aimed.
	 */
	public static float advance(Entity player, boolean attacking) {
		// The drive yaw overrides everything, including aiming and attacking.
		if (player instanceof Player rider) {
			Float driveYaw = MorphQuery.tremorzillaDriveYaw(rider);
			if (driveYaw != null) {
				return driveYaw;
			}
		}

		float base = baseBodyYaw(player);
		float aim = beamAim(player, attacking);
		if (aim <= 0f) {
			return base;
		}
		// The aim value weights the blend, so 0.5 lands halfway between the body yaw and the head
		// yaw.
		return Mth.m_14189_(aim, base, player.m_146908_());
	}

	private static float baseBodyYaw(Entity player) {
		if (player instanceof Player rider && !player.m_9236_().f_46443_) {
			// On the server, prefer the body yaw reported for this player.
			Float reported = MorphYaws.bodyYaw(rider.m_20148_());
			if (reported != null) {
				return reported;
			}
		}
		// Non-player callers must pass a LivingEntity here, or this cast throws.
		return ((LivingEntity) player).f_20883_;
	}

	/** 1 while firing, spikes-down fraction while tucked, otherwise 0. */
	private static float beamAim(Entity player, boolean attacking) {
		if (attacking) {
			return 1f;
		}
		if (player instanceof Player rider) {
			float spikes = MorphQuery.tremorzillaSpikesDown(rider);
			// Full aim is reached at 0.95 spikes-down; for example, 0.475 gives an aim of 0.5.
			return spikes <= 0f ? 0f : Math.min(1f, spikes / 0.95f);
		}
		return 0f;
	}

	public static void clear(UUID player) {}
}

package com.talmetix.acmorph;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Smoothed body yaw for the large sauropod-style morphs, tracked separately for
 * the client and the server side. Each tick the stored yaw steps toward a target
 * yaw at a fixed maximum rate, at most once per entity tick.
 */
public final class SauropodBodyYaw {

	/** Normal turn rate, degrees per tick. */
	private static final float TURN_RATE = 2.0F;

	/** Turn rate used while turning fast, degrees per tick. */
	private static final float ATTACK_TURN_RATE = 10.0F;

	/**
	 * The two sides keep separate maps, so an integrated client and server in one process never
	 * step each other's yaw. Concurrent maps are used because the two sides run on different
	 * threads.
	 */
	private static final Map<UUID, State> SERVER = new ConcurrentHashMap<>();
	private static final Map<UUID, State> CLIENT = new ConcurrentHashMap<>();

	private SauropodBodyYaw() {}

	/** Body yaw for this tick, advancing the smoother once toward the steering target. */
	public static float advance(Entity player, boolean turningFast) {
		return advance(player, turningFast, steerTarget(player));
	}

	/**
	 * Body yaw for this tick toward {@code target}, advancing the smoother once. Further
	 * calls within the same tick return the stored yaw unchanged.
	 */
	public static float advance(Entity player, boolean turningFast, float target) {
		Map<UUID, State> side = player.m_9236_().m_5776_() ? CLIENT : SERVER;
		// The first use seeds the state from the entity itself, so the body does not swing from
		// zero on the first tick.
		State state = side.computeIfAbsent(player.m_20148_(), id -> new State(player));
		// Several calls in one tick, such as extra render passes, return the stored yaw without
		// stepping again.
		if (state.lastTick == player.f_19797_) {
			return state.yaw;
		}
		// At 2°/tick a 90° gap closes in 45 ticks; at 10°/tick it closes in 9.
		state.lastTick = player.f_19797_;

		// Shortest-arc step at a constant rate: never overshoots the target.
		state.yaw = Mth.m_14148_(state.yaw, target, turningFast ? ATTACK_TURN_RATE : TURN_RATE);
		return state.yaw;
	}

	/**
	 * Where the body yaw should swing to: the Atlatitan drive yaw when one is reported
	 * for the player, otherwise the entity's own yaw.
	 */
	private static float steerTarget(Entity player) {
		if (player instanceof Player rider) {
			Float driveYaw = MorphQuery.atlatitanDriveYaw(rider);
			if (driveYaw != null) {
				return driveYaw;
			}
		}
		return player.m_146908_();
	}

	/** The smoothed yaw currently stored for the player on this side, or null if none yet. */
	public static Float peek(Entity player) {
		// This only reads the map and never creates state.
		State state = (player.m_9236_().m_5776_() ? CLIENT : SERVER).get(player.m_20148_());
		return state == null ? null : state.yaw;
	}

	/**
	 * Entries are removed only here, and always from both sides at once.
	 */
	public static void clear(UUID player) {
		SERVER.remove(player);
		CLIENT.remove(player);
	}

	private static final class State {
		float yaw;
		/**
		 * MIN_VALUE never equals a real tick count, so the first advance always steps.
		 */
		int lastTick = Integer.MIN_VALUE;

		State(Entity player) {
			this.yaw = player.m_6080_();
		}
	}
}

/*
 * Tracks the server-side state of each player in the gum worm morph in static concurrent maps
 * keyed by player UUID, and runs that player's bite, dig, leap and body-segment behaviour. Client
 * requests go through setDig, requestBite and requestLeap, which change the maps. tick then does
 * the per-tick work in a fixed order: gobthumper tracking, mouth damage and countdown, leap start
 * and end, gravity and fall reset, segment upkeep and the riding tick. Any change to the dig, bite
 * or leap flags is sent to clients through broadcastState. clear(ServerPlayer) removes the
 * segments and then all map entries.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.GumWormHeading;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GumWormStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.network.PacketDistributor;

/** Server state + abilities of a player in the gum worm morph. */
public final class GumWormAbilities {
	/** Loudness of the worm's bite and leap sounds. */
	public static final float VOLUME = 3.0F;
	/**
	 * Mouth countdown length. A bite opened by requestBite deals damage on 40 ticks, while the
	 * stored value runs from 40 down to 1, and the cooldown only starts once the mouth closes.
	 */
	private static final int MOUTH_OPEN_TICKS = 40;
	private static final int BITE_COOLDOWN_TICKS = 30;
	/**
	 * Minimum gap in ticks between attack sounds. It is measured from the game time at which the
	 * last sound actually played.
	 */
	private static final int ATTACK_NOISE_COOLDOWN = 70;
	private static final int STOP_DIG_NOISE_COOLDOWN = 10;
	private static final float BITE_KNOCKBACK = 2F;
	/** Minimum upward travel (blocks/tick) that counts as a leap. */
	private static final double LEAP_MIN_UP_SPEED = 0.4D;
	/**
	 * A leap ends once its counter reaches 90. Landing or re-entering terrain only ends it once
	 * the counter is at least 3, so a leap that starts near the ground is not cancelled on its
	 * first ticks.
	 */
	private static final int LEAP_MAX_TICKS = 90;
	private static final int LEAP_GROUND_GRACE = 3;

	/** Chain length is 15 to 19 segments; the chain is checked every 40 ticks. */
	private static final int SEGMENT_CHECK_INTERVAL = 40;
	/**
	 * The player's bounding box is grown by this much on every side when looking for existing
	 * segments that name the player as their head.
	 */
	private static final double SEGMENT_SCAN_RADIUS = 128.0D;
	private static final int SEGMENT_BASE_COUNT = 15;
	private static final int SEGMENT_RANDOM_COUNT = 5;

	/**
	 * The presence of a key in these maps is part of the state. DIGGING holds the dig flag.
	 * MOUTH_OPEN holds the ticks left with the mouth open. BITE_READY_AT holds the game time from
	 * which a new bite is allowed. LEAPING holds the ticks since the leap began, and having an
	 * entry at all means the player is leaping.
	 */
	private static final Map<UUID, Boolean> DIGGING = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> MOUTH_OPEN = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> BITE_READY_AT = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> LEAPING = new ConcurrentHashMap<>();
	/**
	 * Despite their names, these two maps hold the game time at which each sound last played, not
	 * the time of the next one.
	 */
	private static final Map<UUID, Long> ATTACK_NOISE_AT = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> STOP_DIG_NOISE_AT = new ConcurrentHashMap<>();
	/**
	 * The head-in-terrain result from the previous tick, compared against the current one to
	 * detect the head breaking out of terrain.
	 */
	private static final Map<UUID, Boolean> WAS_IN_TERRAIN = new ConcurrentHashMap<>();
	/**
	 * The UUIDs of the tracked body segments, in spawn or discovery order. SEGMENT_SHORTFALL
	 * counts consecutive checks that found the chain only partly alive.
	 */
	private static final Map<UUID, List<UUID>> SEGMENTS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> SEGMENT_SHORTFALL = new ConcurrentHashMap<>();
	/**
	 * The gobthumper block the worm is currently drawn to. Having an entry here makes isBiting
	 * true.
	 */
	private static final Map<UUID, BlockPos> GOBTHUMPER_NEAR = new ConcurrentHashMap<>();

	private static final double GOBTHUMPER_RANGE = 8.0D;
	private static final int GOBTHUMPER_SCAN_INTERVAL = 10;

	private GumWormAbilities() {
	}

	/** Can a dig- (or leap-) morphed player move through this block? */
	public static boolean canDigThrough(BlockState state) {
		// A block is passable when the first state check matches, or when the block is not in the
		// GUM_WORM_BLOCKS_DIGGING tag.
		return state.m_60795_() || !state.m_204336_(ACTagRegistry.GUM_WORM_BLOCKS_DIGGING);
	}

	/** Opens the mouth for a bite once the bite cooldown has passed; ignored while already biting. */
	public static void requestBite(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.GUM_WORM)
			return;
		UUID id = player.m_20148_();
		if (isBiting(id))
			return;
		// With no entry, the default of 0 lets the first bite through. Requests made during the
		// cooldown are dropped, not queued.
		if (player.m_9236_().m_46467_() >= BITE_READY_AT.getOrDefault(id, 0L)) {
			MOUTH_OPEN.put(id, MOUTH_OPEN_TICKS);
			attemptPlayAttackNoise(player);
			broadcastState(player);
		}
	}

	private static void attemptPlayAttackNoise(ServerPlayer player) {
		long gameTime = player.m_9236_().m_46467_();
		Long nextNoise = ATTACK_NOISE_AT.get(player.m_20148_());
		// Example: if the sound played at time 1000, a request at 1050 stays silent and one at
		// 1070 plays and records 1070.
		if (nextNoise == null || gameTime - nextNoise >= ATTACK_NOISE_COOLDOWN) {
			ATTACK_NOISE_AT.put(player.m_20148_(), gameTime);
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GUM_WORM_ATTACK.get(), SoundSource.HOSTILE, VOLUME, player.m_6100_());
		}
	}

	/** Plays the debounced leap cry. */
	public static void playLeapCry(ServerPlayer player) {
		attemptPlayStopDigNoise(player);
	}

	private static void attemptPlayStopDigNoise(ServerPlayer player) {
		long gameTime = player.m_9236_().m_46467_();
		Long nextNoise = STOP_DIG_NOISE_AT.get(player.m_20148_());
		// This is the same debounce with a 10-tick gap. It is shared by the leap cry, leaving dig
		// mode and both ways a leap can start.
		if (nextNoise == null || gameTime - nextNoise >= STOP_DIG_NOISE_COOLDOWN) {
			STOP_DIG_NOISE_AT.put(player.m_20148_(), gameTime);
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GUM_WORM_DIG_STOP.get(), SoundSource.HOSTILE, VOLUME, player.m_6100_());
		}
	}

	/** Every living entity within the head box takes the worm's attack damage. Players in the gum worm morph and
	 * the worm's own rider are spared. */
	private static void biteAllAroundMouth(ServerPlayer player) {
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		// The hit box around the player is widened by 3 blocks while leaping and by 1 otherwise.
		AABB box = player.m_20191_().m_82400_(isLeaping(player.m_20148_()) ? 3.0D : 1.0D);
		UUID rider = GumWormRiding.riderOf(player.m_20148_());
		// This runs on every tick the worm is biting or leaping, so a target inside the box is
		// offered damage each tick. Whether a hit lands depends on what m_6469_ returns.
		for (LivingEntity entity : MorphTargets.livingTargets(player.m_9236_(), box, EntitySelector.f_20406_)) {
			if (entity == player || !entity.m_6084_() || entity.m_7307_(player))
				continue;
			if (entity instanceof Player other && MorphManager.getType(other) == MorphType.GUM_WORM)
				continue;
			if (entity.m_20148_().equals(rider))
				continue;
			// Knockback is applied only when the damage call reports success.
			if (entity.m_6469_(player.m_269291_().m_269075_(player), damage)) {
				entity.m_147240_(BITE_KNOCKBACK, player.m_20185_() - entity.m_20185_(), player.m_20189_() - entity.m_20189_());
				entity.f_19864_ = true;
			}
		}
	}

	private static void tickGobthumper(ServerPlayer player) {
		UUID id = player.m_20148_();
		BlockPos gobthumper = GOBTHUMPER_NEAR.get(id);
		// A rescan happens every 10 ticks, or at once when the current target is no longer a
		// gobthumper or is more than 8 blocks away. Squared distances are compared: a target 9
		// blocks away gives 81, which is over 64.
		if (player.f_19797_ % GOBTHUMPER_SCAN_INTERVAL == 0
				|| gobthumper != null && (!isGobthumper(player.m_9236_(), gobthumper)
				|| player.m_20238_(Vec3.m_82512_(gobthumper)) > GOBTHUMPER_RANGE * GOBTHUMPER_RANGE)) {
			BlockPos nearest = findNearestGobthumper(player);
			// The state is broadcast only when the target changes, because having a target
			// switches isBiting.
			if (!Objects.equals(nearest, gobthumper)) {
				gobthumper = nearest;
				if (nearest == null)
					GOBTHUMPER_NEAR.remove(id);
				else
					GOBTHUMPER_NEAR.put(id, nearest.m_7949_());
				broadcastState(player);
			}
		}
		if (gobthumper == null)
			return;
		// When the player's box, grown by 1, touches the block, the block is removed through
		// m_46961_ with false. The target is then dropped and the attack sound is tried.
		if (player.m_20191_().m_82400_(1.0D).m_82381_(new AABB(gobthumper))) {
			player.m_9236_().m_46961_(gobthumper, false);
			GOBTHUMPER_NEAR.remove(id);
			attemptPlayAttackNoise(player);
			broadcastState(player);
		}
	}

	private static boolean isGobthumper(Level level, BlockPos pos) {
		return level.m_8055_(pos).m_60713_(ACBlockRegistry.GOBTHUMPER.get());
	}

	private static BlockPos findNearestGobthumper(ServerPlayer player) {
		Vec3 center = player.m_20182_();
		BlockPos nearest = null;
		// Starting at the squared range means only blocks within 8 blocks of the scanned 17-block
		// cube are accepted. Because the test is <=, a later block at an equal distance replaces
		// an earlier one.
		double nearestDistance = GOBTHUMPER_RANGE * GOBTHUMPER_RANGE;
		for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(center.f_82479_ - GOBTHUMPER_RANGE, center.f_82480_ - GOBTHUMPER_RANGE, center.f_82481_ - GOBTHUMPER_RANGE),
				BlockPos.m_274561_(center.f_82479_ + GOBTHUMPER_RANGE, center.f_82480_ + GOBTHUMPER_RANGE, center.f_82481_ + GOBTHUMPER_RANGE))) {
			double distance = player.m_20238_(Vec3.m_82512_(pos));
			if (distance <= nearestDistance && isGobthumper(player.m_9236_(), pos)) {
				// The iterated position is mutable and reused by the iterator, so a copy is kept.
				nearest = pos.m_7949_();
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** Starts or stops a leap; starting one uses the leap cooldown. */
	public static void requestLeap(ServerPlayer player, boolean leaping) {
		if (MorphManager.getType(player) != MorphType.GUM_WORM)
			return;
		UUID id = player.m_20148_();
		if (leaping) {
			if (isLeaping(id))
				return;
			// The request is dropped when tryUse returns false for the 160-tick leap cooldown. In
			// that case no state changes.
			if (!MorphCooldowns.tryUse(player, "gum_worm_leap", 160))
				return;
			LEAPING.put(id, 0);
			attemptPlayStopDigNoise(player);
			broadcastState(player);
		} else if (LEAPING.remove(id) != null) {
			broadcastState(player);
		}
	}

	/** Whether the player is in dig mode. */
	public static boolean isDigging(UUID player) {
		return DIGGING.getOrDefault(player, false);
	}

	/** Whether the player is leaping, either on its own or through riding. */
	public static boolean isLeaping(UUID player) {
		return LEAPING.containsKey(player) || GumWormRiding.isLeaping(player);
	}
	public static boolean isBiting(UUID player) {
		// A gobthumper target counts as biting. While one is near, requestBite is ignored and tick
		// keeps dealing bite damage.
		return MOUTH_OPEN.getOrDefault(player, 0) > 0 || GOBTHUMPER_NEAR.containsKey(player);
	}

	/** Switch dig mode on or off. */
	public static void setDig(ServerPlayer player, boolean digging) {
		if (MorphManager.getType(player) != MorphType.GUM_WORM)
			return;
		UUID id = player.m_20148_();
		boolean was = isDigging(id);
		if (digging == was)
			return;
		DIGGING.put(id, digging);
		// Fall distance is reset on every toggle, whether dig mode turns on or off.
		player.f_19789_ = 0.0F;
		if (digging) {
			// Storing the head state now stops the first tick in dig mode from comparing against a
			// stale or missing value.
			WAS_IN_TERRAIN.put(id, headInTerrain(player));
		} else {
			// Leaving dig mode while rising through open air carries on as a leap
			player.m_20242_(false);
			// The carry-over happens only when the player is off the ground, the head is clear of
			// terrain and the player is more than 0.4 above f_19791_.
			if (!player.m_20096_() && !headInTerrain(player) && player.m_20186_() - player.f_19791_ > 0.4D) {
				// putIfAbsent keeps the counter of a leap that is already running.
				LEAPING.putIfAbsent(id, 0);
			}
			attemptPlayStopDigNoise(player);
		}
		broadcastState(player);
	}

	/** Per-tick abilities: strike ticks, mouth timer, terrain/surface transitions, leap landing. */
	public static void tick(ServerPlayer player) {
		UUID id = player.m_20148_();
		if (player.m_20094_() > 0)
			player.m_20095_();
		boolean dirty = false;
		tickGobthumper(player);

		Integer mouth = MOUTH_OPEN.get(id);
		// Damage comes before the countdown, so a mouth set to 40 bites on 40 ticks. On the tick
		// it reads 1, it bites and then closes.
		if (isBiting(id) || isLeaping(id))
			biteAllAroundMouth(player);
		if (mouth != null) {
			if (mouth <= 1) {
				MOUTH_OPEN.remove(id);
				// The cooldown starts at closing: a mouth that closes at 1040 allows the next bite
				// from 1070.
				BITE_READY_AT.put(id, player.m_9236_().m_46467_() + BITE_COOLDOWN_TICKS);
				dirty = true;
			} else {
				MOUTH_OPEN.put(id, mouth - 1);
			}
		}

		// breaking out of terrain upward while digging starts a leap
		boolean inTerrain = headInTerrain(player);
		// With no stored value, the current state is used, so the first tick can never see a
		// transition.
		boolean wasInTerrain = WAS_IN_TERRAIN.getOrDefault(id, inTerrain);
		WAS_IN_TERRAIN.put(id, inTerrain);
		Integer leap = LEAPING.get(id);
		if (leap == null) {
			// A leap starts only while digging, when the head was in terrain last tick, is out now
			// and is moving up faster than 0.4 per tick.
			if (isDigging(id) && wasInTerrain && !inTerrain && MorphMotion.delta(player).f_82480_ > LEAP_MIN_UP_SPEED) {
				LEAPING.put(id, 0);
				attemptPlayStopDigNoise(player);
				dirty = true;
			}
		} else if (leap >= LEAP_GROUND_GRACE && (player.m_20096_() || inTerrain) || leap >= LEAP_MAX_TICKS) {
			LEAPING.remove(id);
			dirty = true;
		} else {
			LEAPING.put(id, leap + 1);
		}

		if (isDigging(id)) {
			// No gravity while digging, except during a leap
			player.m_20242_(!isLeaping(id));
		}
		// No fall builds up while digging or leaping, so a leap does not land as a fall
		if (isDigging(id) || isLeaping(id))
			player.f_19789_ = 0.0F;

		// The chain is checked every 40 ticks, and at once when no chain is tracked, for example
		// on the first tick after clear.
		if (player.f_19797_ % SEGMENT_CHECK_INTERVAL == 0 || !SEGMENTS.containsKey(player.m_20148_()))
			ensureSegments(player);

		// Riding updates run after this player's own leap and dig state has been settled for the
		// tick.
		GumWormRiding.tick(player);

		// Changes made directly in tick are sent together in one message. Calls made from tick,
		// such as tickGobthumper, broadcast on their own.
		if (dirty)
			broadcastState(player);
	}

	/** Is the worm's head intersecting solid (non-air) terrain? */
	public static boolean headInTerrain(Player player) {
		Level level = player.m_9236_();
		// The head probe is a flat slab 1e-6 thick, centred on m_146892_, each side 0.8 times
		// m_20205_. A width of 0.6 gives a 0.48 by 0.48 slab.
		float r = player.m_20205_() * 0.8F;
		AABB head = AABB.m_165882_(player.m_146892_(), r, 1.0E-6D, r);
		return BlockPos.m_121921_(head).anyMatch(pos -> {
			BlockState state = level.m_8055_(pos);
			// A block counts only when its shape, moved to the block's position, overlaps the
			// slab. A partial block counts only where its shape reaches the head.
			return !state.m_60795_() && state.m_60828_(level, pos)
					&& Shapes.m_83157_(state.m_60812_(level, pos).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
					Shapes.m_83064_(head), BooleanOp.f_82689_);
		});
	}

	// -- segment chain ----------------------------------------------------------------------

	/** Keep this player's segment chain attached. Segments are AC's own generated bodies. */
	private static void ensureSegments(ServerPlayer player) {
		if (!(player.m_9236_() instanceof ServerLevel level))
			return;
		UUID id = player.m_20148_();
		List<UUID> tracked = SEGMENTS.get(id);
		if (tracked != null) {
			int alive = 0;
			for (UUID segment : tracked) {
				if (level.m_8791_(segment) instanceof GumWormSegmentEntity s && s.m_6084_())
					alive++;
			}
			// When every tracked segment is alive, the shortfall count is reset. A chain shorter
			// than 15 is then extended.
			if (alive == tracked.size()) {
				SEGMENT_SHORTFALL.remove(id);
				if (tracked.size() < SEGMENT_BASE_COUNT)
					topUpSegments(player, level, tracked);
				return;
			}
			// A partly alive chain waits one check. On the first check the count becomes 1 and the
			// method returns; on the next consecutive check it becomes 2 and the chain is rebuilt.
			// A chain with no live segments is rebuilt at once.
			if (alive > 0 && SEGMENT_SHORTFALL.merge(id, 1, Integer::sum) < 2) {
				return; // partially-live chain — wait one check before rebuilding
			}
			SEGMENT_SHORTFALL.remove(id);
			discardSegments(player);
		}
		// Segments that already name this player as head within 128 blocks are adopted instead of
		// spawning new ones. Their order comes from the query, which topUpSegments does not depend
		// on.
		List<GumWormSegmentEntity> strays = findSegmentsOf(player, level);
		if (!strays.isEmpty()) {
			List<UUID> ids = new ArrayList<>(strays.size());
			for (GumWormSegmentEntity s : strays) {
				ids.add(s.m_20148_());
			}
			SEGMENTS.put(id, ids);
			if (ids.size() < SEGMENT_BASE_COUNT)
				topUpSegments(player, level, ids);
			return;
		}
		spawnSegments(player);
	}

	/** Append new segments behind the live segment with the highest index. */
	private static void topUpSegments(ServerPlayer player, ServerLevel level, List<UUID> tracked) {
		GumWormSegmentEntity tail = null;
		for (UUID uuid : tracked) {
			if (level.m_8791_(uuid) instanceof GumWormSegmentEntity s && s.m_6084_()
					&& (tail == null || s.getIndex() > tail.getIndex()))
				tail = s;
		}
		if (tail == null)
			return;
		// The target length is 15 plus a random bound of 5. The loop starts at the current size,
		// so a list of 12 grows by 3 to 7 segments.
		int target = SEGMENT_BASE_COUNT + player.m_217043_().m_188503_(SEGMENT_RANDOM_COUNT);
		GumWormSegmentEntity prev = tail;
		for (int length = tracked.size(); length < target; length++) {
			GumWormSegmentEntity segment = new GumWormSegmentEntity(ACEntityRegistry.GUM_WORM_SEGMENT.get(), player.m_9236_());
			segment.setHeadUUID(player.m_20148_());
			// Each new segment is linked both ways to the one in front, given the next index and
			// placed at its ideal spot behind it before being added to the world and to the list.
			segment.setFrontEntityUUID(prev.m_20148_());
			prev.setBackEntityUUID(segment.m_20148_());
			segment.setIndex(prev.getIndex() + 1);
			segment.m_146884_(segment.getIdealPosition(prev));
			player.m_9236_().m_7967_(segment);
			tracked.add(segment.m_20148_());
			prev = segment;
		}
	}

	/** Spawn a fresh chain head-outward, each segment placed at its ideal spot behind the one in front. */
	private static void spawnSegments(ServerPlayer player) {
		int length = SEGMENT_BASE_COUNT + player.m_217043_().m_188503_(SEGMENT_RANDOM_COUNT);
		List<UUID> ids = new ArrayList<>(length);
		GumWormSegmentEntity prev = null;
		for (int i = 0; i < length; i++) {
			GumWormSegmentEntity segment = new GumWormSegmentEntity(ACEntityRegistry.GUM_WORM_SEGMENT.get(), player.m_9236_());
			segment.setHeadUUID(player.m_20148_());
			// The first segment follows the player itself and takes index 0.
			segment.setFrontEntityUUID(prev == null ? player.m_20148_() : prev.m_20148_());
			if (prev != null)
				prev.setBackEntityUUID(segment.m_20148_());
			segment.setIndex(i);
			segment.m_146884_(segment.getIdealPosition(prev == null ? player : prev));
			player.m_9236_().m_7967_(segment);
			ids.add(segment.m_20148_());
			prev = segment;
		}
		SEGMENTS.put(player.m_20148_(), ids);
	}

	/** Whether a segment naming this head is not part of the head's tracked chain. */
	public static boolean isUntrackedSegment(UUID head, UUID segment) {
		List<UUID> tracked = SEGMENTS.get(head);
		// This returns false when the head has no tracked chain, or an empty one, so segments are
		// only called untracked against a known chain.
		return tracked != null && !tracked.isEmpty() && !tracked.contains(segment);
	}

	/**
	 * Returns a new list of the tracked segments that are still alive. The list is empty when
	 * nothing is tracked or the level is not a ServerLevel.
	 */
	public static List<GumWormSegmentEntity> segmentsOf(ServerPlayer player) {
		List<UUID> tracked = SEGMENTS.get(player.m_20148_());
		List<GumWormSegmentEntity> body = new ArrayList<>();
		if (tracked == null || !(player.m_9236_() instanceof ServerLevel level))
			return body;
		for (UUID uuid : tracked) {
			if (level.m_8791_(uuid) instanceof GumWormSegmentEntity s && s.m_6084_())
				body.add(s);
		}
		return body;
	}

	private static List<GumWormSegmentEntity> findSegmentsOf(Player player, ServerLevel level) {
		return level.m_6443_(GumWormSegmentEntity.class,
				player.m_20191_().m_82400_(SEGMENT_SCAN_RADIUS),
				segment -> player.m_20148_().equals(segment.getHeadUUID()));
	}

	private static void discardSegments(ServerPlayer player) {
		UUID id = player.m_20148_();
		// The tracked list is removed before the level check, so the map entry is cleared even
		// when no entities can be removed.
		List<UUID> tracked = SEGMENTS.remove(id);
		if (!(player.m_9236_() instanceof ServerLevel level))
			return;
		if (tracked != null) {
			for (UUID uuid : tracked) {
				if (level.m_8791_(uuid) instanceof GumWormSegmentEntity s) {
					s.m_146870_();
				}
			}
		}
		// Also sweep untracked segments that still name this player as head
		for (GumWormSegmentEntity segment : findSegmentsOf(player, level)) {
			segment.m_146870_();
		}
	}

	// -- sync + removal ---------------------------------------------------------------------

	private static void broadcastState(ServerPlayer player) {
		UUID id = player.m_20148_();
		// The message goes to everyone tracking the player and to the player themselves.
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new GumWormStateMessage(id, isDigging(id), isBiting(id), isLeaping(id)));
	}

	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		UUID id = about.m_20148_();
		// A viewer gets no gum worm state message when all three flags are false. Riding state is
		// synced either way.
		if (isDigging(id) || isBiting(id) || isLeaping(id))
			MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
					new GumWormStateMessage(id, isDigging(id), isBiting(id), isLeaping(id)));
		GumWormRiding.syncTo(viewer, about);
	}

	/** Morph removal: drop all state and segments, restore normal physics, then notify clients. */
	public static void clear(ServerPlayer player) {
		// Order matters here. discardSegments needs the SEGMENTS entry that clear(UUID) would
		// remove, and broadcastState runs last so dig and bite are sent as false.
		GumWormRiding.clear(player);
		discardSegments(player);
		clear(player.m_20148_());
		player.m_20242_(false);
		player.f_19789_ = 0.0F;
		player.f_19794_ = false;
		MorphSurfacing.rescue(player);
		broadcastState(player);
	}

	/**
	 * Drops only map state and the heading entry. It does not remove entities or change physics.
	 */
	public static void clear(UUID player) {
		DIGGING.remove(player);
		MOUTH_OPEN.remove(player);
		BITE_READY_AT.remove(player);
		LEAPING.remove(player);
		ATTACK_NOISE_AT.remove(player);
		STOP_DIG_NOISE_AT.remove(player);
		WAS_IN_TERRAIN.remove(player);
		SEGMENTS.remove(player);
		SEGMENT_SHORTFALL.remove(player);
		GOBTHUMPER_NEAR.remove(player);
		GumWormHeading.clear(player);
	}
}

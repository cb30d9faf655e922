package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.VesperAttackAnimationMessage;
import com.talmetix.acmorph.network.VesperHangMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Vesper morph abilities on the server: flight while not grounded, hanging from ceilings, and a
 * screaming bite. A bite that hits a blocking target grounds the player for a while.
 */
public final class VesperAbilities {

	// bite animation length and the tick its damage lands, in ticks
	private static final int ANIM_LENGTH = 15;
	/**
	 * Damage lands only on elapsed tick 8 of 15, because the check uses equality.
	 */
	private static final int BITE_DAMAGE_TICK = 8;

	/** extra reach beyond the two bodies' widths */
	private static final double BITE_REACH_PAD = 0.5;

	/** Players currently hanging from a ceiling. */
	private static final Set<UUID> HANGING = ConcurrentHashMap.newKeySet();

	public static boolean isHanging(UUID player) {
		return HANGING.contains(player);
	}

	/** Sends one player's hang state to a viewer. */
	public static void syncHangTo(ServerPlayer viewer, UUID about) {
		MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
				new VesperHangMessage(about, HANGING.contains(about)));
	}

	/** How many blocks above the head a ceiling may be to hang from it. */
	private static final int HANG_REACH_BLOCKS = 3;
	private static final float SCREAM_VOLUME = 11.25F;

	/** Marks players whose flight abilities this class changed, so {@link #clear} restores them. */
	private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();

	/** Per-tick: drops an invalid hang, grants flight while not grounded or riding and revokes it
	 * otherwise, and runs the bite timeline. */
	public static void tick(ServerPlayer player) {
		UUID id = player.m_20148_();
		// Read once per tick. Reading also drops an expired grounding.
		boolean grounded = isGrounded(player);
		// stop hanging once riding, grounded, or the ceiling is gone
		if (HANGING.contains(id) && (player.m_20159_() || grounded)) setHanging(player, false);
		// Rechecked every tick, so a hang ends as soon as the block above stops qualifying.
		if (HANGING.contains(id) && findHangCeiling(player) == null) setHanging(player, false);

		if (grounded || player.m_20159_()) {
			// Only touches abilities that are currently on. Players passing either mode check keep
			// them.
			if (!player.m_7500_() && !player.m_5833_() && (player.m_150110_().f_35936_ || player.m_150110_().f_35935_)) {
				PREV_MAYFLY.putIfAbsent(id, false);
				player.m_150110_().f_35936_ = false;
				player.m_150110_().f_35935_ = false;
				player.m_6885_();
			}
		} else if (!player.m_150110_().f_35936_) {
			PREV_MAYFLY.putIfAbsent(id, false);
			player.m_150110_().f_35936_ = true;
			player.m_6885_();
		}

		Action action = ACTIVE.get(id);
		if (action != null) {
			int elapsed = player.f_19797_ - action.startTick;
			// At most one bite per player is active. requestBite refuses another until removal at
			// tick 15.
			if (elapsed == BITE_DAMAGE_TICK) dealBite(player, action);
			if (elapsed >= ANIM_LENGTH) ACTIVE.remove(id);
		}
	}

	private static final class Action {
		final int startTick;
		final Set<Integer> hitTargets = new HashSet<>();

		Action(int startTick) {
			this.startTick = startTick;
		}
	}

	private static final Map<UUID, Action> ACTIVE = new ConcurrentHashMap<>();

	/** Right-click while hanging lets go; otherwise attaches when not grounded and a ceiling is
	 * within reach. */
	public static void requestHangToggle(ServerPlayer player) {
		// Riders can neither hang nor let go here.
		if (MorphManager.getType(player) != MorphType.VESPER || player.m_20159_()) return;
		if (HANGING.contains(player.m_20148_())) {
			setHanging(player, false);
			return;
		}
		// Letting go is allowed while grounded, but attaching is not.
		if (isGrounded(player)) return;
		BlockPos ceiling = findHangCeiling(player);
		if (ceiling == null) return;
		setHanging(player, true);
		// stop flying once attached
		if (player.m_150110_().f_35935_ && !player.m_7500_() && !player.m_5833_()) {
			player.m_150110_().f_35935_ = false;
			player.m_6885_();
		}
	}

	/** The first non-air block above the head within reach, if it can be hung from. */
	@Nullable
	public static BlockPos findHangCeiling(Player player) {
		Level level = player.m_9236_();
		// Starts at the block holding the top of the box and checks it plus the 3 above it.
		BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_());
		for (int up = 0; up <= HANG_REACH_BLOCKS; up++) {
			BlockPos pos = head.m_6630_(up);
			BlockState state = level.m_8055_(pos);
			// The first non-air block decides; an unsuitable one ends the search rather than
			// looking higher.
			if (!state.m_60795_()) return canHangFrom(level, pos, state) ? pos : null;
		}
		return null;
	}

	/** A sturdy underside with two empty blocks below it. */
	private static boolean canHangFrom(Level level, BlockPos pos, BlockState state) {
		return state.m_60783_(level, pos, Direction.DOWN)
				&& level.m_46859_(pos.m_7495_())
				&& level.m_46859_(pos.m_6625_(2));
	}

	/** Updates the hang state and broadcasts it when it changed. */
	private static void setHanging(ServerPlayer player, boolean hanging) {
		UUID id = player.m_20148_();
		// add and remove report a change, so repeated calls send nothing.
		boolean changed = hanging ? HANGING.add(id) : HANGING.remove(id);
		if (!changed) return;
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new VesperHangMessage(id, hanging));
	}

	public static boolean hasBite(UUID player) {
		return ACTIVE.containsKey(player);
	}

	/** Damages reachable living targets not behind the player, each at most once per bite. A target
	 * that blocks the bite grounds the player and drops it from the ceiling. */
	private static void dealBite(ServerPlayer player, Action action) {
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		// Loose search box. The exact range is checked per target, e.g. widths 0.9 and 0.6 give
		// maxDist 2.0.
		double searchReach = player.m_20205_() + BITE_REACH_PAD + 2.0D;
		AABB box = player.m_20191_().m_82400_(searchReach);
		Vec3 facing = Vec3.m_82498_(0.0F, player.m_146908_());
		for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
			if (target == player || !target.m_6084_() || target.m_5833_()
					|| action.hitTargets.contains(target.m_19879_())) continue;
			double maxDist = player.m_20205_() + target.m_20205_() + BITE_REACH_PAD;
			if (!MorphTargets.canReach(player, target, maxDist)) continue;
			Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0.0D, target.m_20189_() - player.m_20189_());
			// Skips targets more than about 96° off facing, a dot product below -0.1. Multipart
			// and nearly overlapping targets are always considered.
			if (!MorphTargets.isMultipart(target) && toTarget.m_82556_() > 1.0E-4
					&& facing.m_82526_(toTarget.m_82541_()) < -0.1) continue;
			// Sampled before the damage attempt so that the state at the moment of the bite
			// counts.
			boolean blocking = target.m_21254_();
			if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
				// Only landed hits are recorded; a refused hit on a non-blocking target has no
				// effect.
				action.hitTargets.add(target.m_19879_());
				target.f_19864_ = true;
			} else if (blocking) {
				long now = player.m_9236_().m_46467_();
				// Each blocking target resets the time. At 1000 the player stays grounded until at
				// least 1060.
				GROUNDED_UNTIL.put(player.m_20148_(), now + GROUNDED_MIN_TICKS + player.m_217043_().m_188503_(GROUNDED_RANDOM_TICKS));
				setHanging(player, false);
			}
		}
	}

	/** A blocked bite grounds the player for this long plus a random extra. */
	private static final int GROUNDED_MIN_TICKS = 60;
	private static final int GROUNDED_RANDOM_TICKS = 40;

	/** Game time until which a player stays grounded. */
	private static final Map<UUID, Long> GROUNDED_UNTIL = new ConcurrentHashMap<>();

	/** Whether the player is still grounded; an expired entry is removed. */
	private static boolean isGrounded(ServerPlayer player) {
		return isGrounded(player.m_20148_(), player.m_9236_().m_46467_());
	}

	private static boolean isGrounded(UUID id, long now) {
		Long until = GROUNDED_UNTIL.get(id);
		if (until == null) return false;
		// At exactly the stored time the player is no longer grounded.
		if (now >= until) {
			GROUNDED_UNTIL.remove(id);
			return false;
		}
		return true;
	}

	public static void requestBite(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.VESPER || ACTIVE.containsKey(player.m_20148_())
				|| player.m_20159_()) return;
		ACTIVE.put(player.m_20148_(), new Action(player.f_19797_));
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new VesperAttackAnimationMessage(player.m_20148_()));
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ACSoundRegistry.VESPER_SCREAM.get(),
				SoundSource.HOSTILE, SCREAM_VOLUME, player.m_6100_());
	}

	/** Drops all Vesper state for the player and restores the flight abilities changed here. */
	public static void clear(ServerPlayer player) {
		// Broadcasts only if the player was actually hanging.
		setHanging(player, false);
		GROUNDED_UNTIL.remove(player.m_20148_());
		ACTIVE.remove(player.m_20148_());
		Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
		if (prev == null) return;
		// The stored value is always false, so this follows the mode checks alone.
		boolean mayfly = prev || player.m_7500_() || player.m_5833_();
		player.m_150110_().f_35936_ = mayfly;
		// Flying is stopped too whenever mayfly ends up off.
		if (!mayfly) player.m_150110_().f_35935_ = false;
		player.m_6885_();
		// no fall damage from the flight that just ended
		player.f_19789_ = 0.0F;
	}
}

package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TripodfishStateMessage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player Tripodfish abilities: a bounded air supply out of water, with dry-out damage once
 * it runs out, a flop sound while beached, and a stand toggle that only works in water above a
 * nearby floor.
 */
public final class TripodfishAbilities {

	/** Air supply out of water, in ticks. */
	private static final int MAX_AIR = 300;
	/**
	 * Out of water the counter keeps falling past 0. From 300, the first damage comes after 320
	 * ticks; it then resets to 0, so damage repeats every 20 ticks.
	 */
	private static final int DRY_OUT_GRACE = -20;

	private static final float DRY_OUT_DAMAGE = 2.0F;

	/**
	 * The floor walk stops after 3 steps, so a drop of 3 means no floor within 2 blocks and
	 * standing is refused.
	 */
	private static final int STAND_FLOOR_REACH = 2;

	/**
	 * A missing entry counts as a full MAX_AIR.
	 */
	private static final Map<UUID, Integer> AIR = new ConcurrentHashMap<>();
	private static final Set<UUID> STANDING = ConcurrentHashMap.newKeySet();

	private TripodfishAbilities() {
	}

	public static boolean isStanding(UUID player) {
		return STANDING.contains(player);
	}

	/** Toggles standing; standing up only works in water above a nearby floor. */
	public static void requestStand(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.TRIPODFISH) {
			return;
		}
		// While bucketed, even standing down is refused here; tick() clears standing instead.
		if (SweetishFishAbilities.isBucketed(player.m_20148_())) {
			return;
		}
		// Standing down skips the water and floor checks.
		if (isStanding(player.m_20148_())) {
			setStanding(player, false);
			return;
		}
		if (!player.m_20072_() || !canStandHere(player)) {
			return;
		}
		setStanding(player, true);
	}

	private static boolean canStandHere(Player player) {
		// Walk down through the water to find the floor.
		BlockPos pos = player.m_20183_();
		int drop = 0;
		// The walk also stops at the world's minimum height, so it never goes below it.
		while (player.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_) && drop < 3
				&& pos.m_123342_() > player.m_9236_().m_141937_()) {
			pos = pos.m_7495_();
			drop++;
		}
		if (drop > STAND_FLOOR_REACH) {
			return false;
		}
		BlockState floor = player.m_9236_().m_8055_(pos);
		// The block where the walk stopped must not be the excluded block, and its fluid must be
		// empty or water.
		return !floor.m_60713_(Blocks.f_50450_)
				&& (floor.m_60819_().m_76178_() || floor.m_60819_().m_205070_(FluidTags.f_13131_));
	}

	private static void setStanding(ServerPlayer player, boolean standing) {
		if (standing) {
			STANDING.add(player.m_20148_());
		} else {
			STANDING.remove(player.m_20148_());
		}
		player.m_6210_();
		MorphNetwork.CHANNEL.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new TripodfishStateMessage(player.m_20148_(), standing));
	}

	/** Taking a hit knocks the fish back off its feet. */
	public static void onHurt(ServerPlayer player) {
		if (isStanding(player.m_20148_())) {
			setStanding(player, false);
		}
	}

	/** Out of water, with no fluid at the feet or at the top of the body. */
	public static boolean isDry(Player player) {
		if (player.m_20072_()) {
			return false;
		}
		return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
				&& player.m_9236_().m_6425_(BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_())).m_76178_();
	}

	/** Drives air bar, drying out, the shared fish flags, and the beached flop sound. */
	public static void tick(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.TRIPODFISH) {
			return;
		}
		UUID id = player.m_20148_();

		// Both flags are sent every tick, before any early return, including while carried or in
		// water.
		SweetishFishAbilities.broadcastFlyingFlag(player);
		SweetishFishAbilities.broadcastBeachedFlag(player, isDry(player));

		// Standing ends on its own when the player leaves water or is bucketed.
		if (isStanding(id) && (!player.m_20072_() || SweetishFishAbilities.isBucketed(id))) {
			setStanding(player, false);
		}

		// While carried, the air bar stays full.
		if (SweetishFishAbilities.tickCarryFor(player)) {
			AIR.put(id, MAX_AIR);
			if (player.m_20146_() < player.m_6062_()) {
				player.m_20301_(player.m_6062_());
			}
			return;
		}

		if (player.m_20072_()) {
			AIR.put(id, MAX_AIR);
			if (player.m_20146_() < player.m_6062_()) {
				player.m_20301_(player.m_6062_());
			}
			return;
		}

		// Counts down one per tick out of water.
		int air = AIR.getOrDefault(id, MAX_AIR) - 1;
		if (air <= DRY_OUT_GRACE) {
			air = 0;
			player.m_6469_(player.m_269291_().m_269063_(), DRY_OUT_DAMAGE);
		}
		AIR.put(id, air);

		// Flop gate: grounded, beached, alive, not flying or riding.
		boolean grounded = player.m_20096_() || player.f_201939_;
		boolean flopping = isDry(player) && player.m_6084_() && !player.m_150110_().f_35935_ && !player.m_20159_();
		if (flopping && grounded) {
			// There is no interval: the flop plays on every tick the gate holds, which the
			// client's hop makes once per landing.
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.TRIPODFISH_FLOP.get(), SoundSource.NEUTRAL, 1.0F,
					player.m_6100_());
		}
	}

	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		// Nothing is sent for players who are not standing.
		if (isStanding(about.m_20148_())) {
			MorphNetwork.CHANNEL.send(
					PacketDistributor.PLAYER.with(() -> viewer),
					new TripodfishStateMessage(about.m_20148_(), true));
		}
	}

	public static void clear(ServerPlayer player) {
		// Stand down first, so trackers get standing=false before the entry is dropped.
		if (isStanding(player.m_20148_())) {
			setStanding(player, false);
		}
		SweetishFishAbilities.clear(player);
		clear(player.m_20148_());
	}

	/**
	 * This overload sends nothing, so clients are not told that standing ended.
	 */
	public static void clear(UUID player) {
		AIR.remove(player);
		STANDING.remove(player);
		SweetishFishAbilities.clear(player);
	}
}

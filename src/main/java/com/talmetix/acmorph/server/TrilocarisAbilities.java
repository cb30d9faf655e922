/*
 * Keeps per-player Trilocaris state in a UUID-keyed map, created on first use by state() and
 * removed only by clear(). The input handlers requestAttack and setCrawling only change that
 * state. tick runs once per player per tick: it counts the bite pulse down and lands its damage,
 * drops crawling out of water, plays step sounds and sends crawl changes. Clients get the bite
 * pulse through broadcast when it starts, and syncTo sends one viewer the current crawl flag.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TrilocarisStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player Trilocaris transformation state:
 *
 *  - Bite attack: starts a short bite pulse (synced to clients) on an aimed target and,
 *    once the pulse ends, deals the player's attack damage if the target is still within
 *    bite reach. A cooldown follows each bite.
 *  - Crawl: flag that only stays on while in water.
 *  - Step sound: played periodically while moving, when crawling or out of water.
 */
public final class TrilocarisAbilities {

	/**
	 * The bite lands on the tick biteTicks reaches zero: 5 becomes 4, 3, 2, 1, 0, so it lands on
	 * the fifth tickBite call after the request.
	 */
	private static final int BITE_TICKS = 5;
	/**
	 * Set on the landing tick after that tick's decrement, so new bites stay blocked for the next
	 * 30 ticks.
	 */
	private static final int BITE_COOLDOWN = 30;
	/**
	 * Checked only at landing time, so a target picked at up to 3.0 blocks must have closed to
	 * under 1.3.
	 */
	private static final double BITE_REACH = 1.3D;
	private static final double BITE_PICK_RANGE = 3.0D;
	private static final float STEP_VOLUME = 0.2F;
	private static final int STEP_INTERVAL = 10;
	private static final double STEP_MOVE_THRESHOLD = 0.01D;

	public static final double CRAWL_SINK = 0.05D;
	public static final double CRAWL_CLIMB = 0.1D;
	public static final double SWIM_DRAG = 0.8D;

	private static final class State {
		int biteTicks;
		int cooldown;
		boolean bitten;
		int targetId = -1;
		/**
		 * Starting at -10 lets the first step sound play as soon as tickCount is above 0, since
		 * tickCount + 10 then exceeds STEP_INTERVAL.
		 */
		int lastStepTick = -10;
		boolean crawling;
		/**
		 * The crawl value last sent to clients; tick broadcasts only when crawling differs from
		 * it.
		 */
		boolean syncedCrawling;
	}

	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

	private TrilocarisAbilities() {
	}

	private static State state(ServerPlayer player) {
		// Creates the entry on first access. tick checks no morph type, so it also creates state
		// for any player it is called with.
		return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
	}

	public static boolean isCrawling(UUID player) {
		State state = STATES.get(player);
		return state != null && state.crawling;
	}

	/** Bite-ability input; ignored while a bite or its cooldown is running. */
	public static void requestAttack(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.TRILOCARIS) {
			return;
		}

		State state = state(player);
		if (state.biteTicks > 0 || state.cooldown > 0) {
			return;
		}

		LivingEntity target = MorphTargets.pickAimedTarget(player, BITE_PICK_RANGE);
		if (target == null || target == player || !target.m_6084_()) {
			return;
		}
		if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
			return;
		}
		// bitten is reset so tickBite lands this new pulse exactly once.
		state.biteTicks = BITE_TICKS;
		state.bitten = false;
		state.targetId = target.m_19879_();
		// The pulse message also carries the current crawl flag.
		broadcast(player, true, state.crawling);
	}

	/** Crawl toggle.  Only takes effect while in water. */
	public static void setCrawling(ServerPlayer player, boolean crawling) {
		if (MorphManager.getType(player) != MorphType.TRILOCARIS) {
			return;
		}
		State state = state(player);
		// A crawl request made outside water is stored as false, not deferred.
		state.crawling = crawling && player.m_20072_();
	}

	/** Drives bite cooldown / pulse, crawl state sync, step sound. */
	public static void tick(ServerPlayer player) {
		State state = state(player);

		// Keep the air supply full.
		if (player.m_20146_() < player.m_6062_()) {
			player.m_20301_(player.m_6062_());
		}

		RelicheirusAbilities.tickNpcHunt(player);

		// While carried, crawling is dropped and nothing else runs.
		if (SweetishFishAbilities.tickCarryFor(player)) {
			state.crawling = false;
			return;
		}

		if (state.crawling && !player.m_20072_()) {
			state.crawling = false;
		}

		tickBite(player, state);
		tickStep(player, state);

		// Crawling cleared by the carried early return is not sent there; it goes out here on the
		// next tick that gets this far.
		if (state.crawling != state.syncedCrawling) {
			state.syncedCrawling = state.crawling;
			broadcast(player, false, state.crawling);
		}
	}

	private static void tickBite(ServerPlayer player, State state) {
		if (state.cooldown > 0) {
			state.cooldown--;
		}
		if (state.biteTicks <= 0) {
			return;
		}
		state.biteTicks--;
		if (state.biteTicks > 0 || state.bitten) {
			return;
		}
		state.bitten = true;
		state.cooldown = BITE_COOLDOWN;

		// The target is looked up again by id, so one that despawned or changed dimension during
		// the pulse gives null.
		LivingEntity target = player.m_9236_().m_6815_(state.targetId) instanceof LivingEntity living ? living : null;
		// Reset whether or not damage follows, so a stale id is never reused.
		state.targetId = -1;
		if (target == null || !target.m_6084_()) {
			return;
		}
		if (player.m_20270_(target) >= BITE_REACH) {
			return;
		}
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		target.m_6469_(player.m_269291_().m_269075_(player), damage);
	}

	private static void tickStep(ServerPlayer player, State state) {
		// Steps are silent while in water unless crawling.
		if (!state.crawling && player.m_20072_()) {
			return;
		}
		Vec3 delta = MorphMotion.delta(player);
		if (delta.m_165924_() <= STEP_MOVE_THRESHOLD) {
			return;
		}
		// Example: a step at tick 100 blocks more sounds until tick 111, the first tick where the
		// difference exceeds 10.
		if (player.f_19797_ - state.lastStepTick <= STEP_INTERVAL) {
			return;
		}
		state.lastStepTick = player.f_19797_;
		player.m_9236_().m_6263_(
				null,
				player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ACSoundRegistry.TRILOCARIS_STEP.get(),
				SoundSource.NEUTRAL,
				STEP_VOLUME,
				1.0F);
	}

	private static void broadcast(ServerPlayer player, boolean bitePulse, boolean crawling) {
		MorphNetwork.CHANNEL.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new TrilocarisStateMessage(player.m_20148_(), bitePulse, crawling));
	}

	/**
	 * Sends no bite pulse, only the crawl flag, and false for a player with no stored state.
	 */
	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		MorphNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> viewer),
				new TrilocarisStateMessage(about.m_20148_(), false,
						isCrawling(about.m_20148_())));
	}

	public static boolean isSubmerged(Player player, BlockPos pos) {
		// True when the fluid at pos has the water tag.
		return player.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_);
	}

	/**
	 * Drops all bite, crawl and step state. A later state() call starts fresh, with syncedCrawling
	 * false.
	 */
	public static void clear(UUID player) {
		STATES.remove(player);
	}
}

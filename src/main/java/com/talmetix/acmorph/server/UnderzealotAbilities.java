package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.UnderzealotAttackAnimationMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player Underzealot state and attacks:
 *
 *  - Attack: random attack_0 / attack_1 pulse, broadcast to viewers, that deals the
 *              player's attack damage to entities within reach and not behind the player
 *              at the damage tick.
 *  - Break light: a break_torch pulse aimed at a block that is in the
 *              ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES tag and emits light, within 7 blocks;
 *              the block is destroyed (with drops) at the break tick if it still qualifies.
 */
public final class UnderzealotAbilities {

	public static final int ATTACK_0 = 0;
	public static final int ATTACK_1 = 1;
	/**
	 * Animation codes sent to clients: 0 and 1 are attacks, 2 is break_torch.
	 */
	public static final int BREAK_TORCH = 2;

	/**
	 * Timeline from the start tick: damage at 8, block break at 10, action removed at 15. No new
	 * action can start before removal.
	 */
	private static final int ANIM_LENGTH = 15;
	private static final int ATTACK_DAMAGE_TICK = 8;
	private static final int BREAK_TICK = 10;
	private static final double ATTACK_REACH_PAD = 1.0D;
	private static final double ATTACK_KNOCKBACK = 0.5D;
	/**
	 * Compared against the squared distance, so 49 means 7 blocks.
	 */
	private static final double BREAK_MAX_DISTANCE_SQR = 7.0D * 7.0D;
	private static final float VOLUME = 1.0F;

	private static final class Action {
		final Kind kind;
		final int startTick;
		final int animCode;
		final BlockPos lightPos;
		/**
		 * Ids of entities already damaged by this action, so a target found twice in one search is
		 * hit only once.
		 */
		final Set<Integer> hitTargets = new HashSet<>();

		Action(Kind kind, int startTick, int animCode, BlockPos lightPos) {
			this.kind = kind;
			this.startTick = startTick;
			this.animCode = animCode;
			this.lightPos = lightPos;
		}
	}

	private enum Kind {
		ATTACK,
		BREAK_LIGHT
	}

	private static final Map<UUID, Action> ACTIVE = new ConcurrentHashMap<>();

	private UnderzealotAbilities() {
	}

	private static boolean canAct(ServerPlayer player) {
		// Only one action per player at a time.
		return MorphManager.getType(player) == MorphType.UNDERZEALOT
				&& !ACTIVE.containsKey(player.m_20148_())
				&& !MorphBurrow.isBuried(player.m_20148_()) // not while buried
				&& !MorphRitual.isHolding(player.m_20148_()); // not while holding a ritual
		}

	/** Light-attack input: pick attack_0 or attack_1 randomly; damage follows at the
	 *  damage tick. */
	public static void requestAttack(ServerPlayer player) {
		if (!canAct(player)) {
			return;
		}
		int which = player.m_217043_().m_188499_() ? ATTACK_0 : ATTACK_1;
		ACTIVE.put(player.m_20148_(), new Action(Kind.ATTACK, player.f_19797_, which, null));
		broadcastAnimation(player, which);
		player.m_9236_().m_6263_(
				null,
				player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ACSoundRegistry.UNDERZEALOT_ATTACK.get(),
				SoundSource.HOSTILE,
				VOLUME,
				player.m_6100_());
	}

	/** Block-bind input: start a break_torch pulse aimed at `pos`.
	 *  Ignored unless the block is a light source within reach. */
	public static void requestBreakLight(ServerPlayer player, BlockPos pos) {
		if (!canAct(player) || pos == null) {
			return;
		}
		if (!isLightSource(player, pos)
				|| player.m_20238_(Vec3.m_82512_(pos)) > BREAK_MAX_DISTANCE_SQR) {
			return;
		}
		ACTIVE.put(player.m_20148_(), new Action(Kind.BREAK_LIGHT, player.f_19797_, BREAK_TORCH, pos.m_7949_()));
		broadcastAnimation(player, BREAK_TORCH);
	}

	private static boolean isLightSource(ServerPlayer player, BlockPos pos) {
		return player.m_9236_().m_8055_(pos).m_204336_(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES)
				&& player.m_9236_().m_7146_(pos) > 0;
	}

	private static void broadcastAnimation(ServerPlayer player, int animCode) {
		MorphNetwork.CHANNEL.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new UnderzealotAttackAnimationMessage(player.m_20148_(), animCode));
	}

	/** Drives the active pulse: damage on attack tick, destruction on break tick. */
	public static void tick(ServerPlayer player) {
		Action action = ACTIVE.get(player.m_20148_());
		if (action == null) {
			return;
		}
		// Effects fire only on the exact elapsed tick. For example, a start at 100 deals damage at
		// 108, breaks at 110 and is removed at 115.
		int elapsed = player.f_19797_ - action.startTick;

		if (action.kind == Kind.ATTACK) {
			if (elapsed == ATTACK_DAMAGE_TICK) {
				dealDamage(player, action);
			}
		} else {
			// If the block was replaced or no longer emits light, nothing is broken.
			if (elapsed == BREAK_TICK && isLightSource(player, action.lightPos)) {
				player.m_9236_().m_46953_(action.lightPos, true, player);
				}
		}

		// Uses >= so the action is still removed if elapsed skips past 15.
		if (elapsed >= ANIM_LENGTH) {
			ACTIVE.remove(player.m_20148_());
		}
	}

	private static void dealDamage(ServerPlayer player, Action action) {
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		// Worked example: with a player width of 0.6, the box is widened by 3.6, while a 0.6-wide
		// target must be within 2.2.
		double searchReach = player.m_20205_() + ATTACK_REACH_PAD + 2.0D;
		AABB box = player.m_20191_().m_82400_(searchReach);
		Vec3 facing = Vec3.m_82498_(0.0F, player.m_146908_());
		for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
			if (target == player
					|| !target.m_6084_()
					|| target.m_5833_()
					|| action.hitTargets.contains(target.m_19879_())) {
				continue;
			}
			// Reach is measured to the hitbox; targets behind the player are skipped,
			// except multipart ones.
			double maxDist = player.m_20205_() + target.m_20205_() + ATTACK_REACH_PAD;
			if (!MorphTargets.canReach(player, target, maxDist)) {
				continue;
			}
			Vec3 toTarget = new Vec3(
					target.m_20185_() - player.m_20185_(),
					0.0D,
					target.m_20189_() - player.m_20189_());
			// Targets with almost no horizontal offset are never treated as behind. The -0.1
			// threshold lets targets slightly to the side still count.
			if (!MorphTargets.isMultipart(target)
					&& toTarget.m_82556_() > 1.0E-4D
					&& facing.m_82526_(toTarget.m_82541_()) < -0.1D) {
				continue;
			}
			// Only a hit that lands is recorded and knocked back, with strength 0.5 along the
			// target-to-player offset.
			if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
				action.hitTargets.add(target.m_19879_());
				target.m_147240_(
						ATTACK_KNOCKBACK,
						player.m_20185_() - target.m_20185_(),
						player.m_20189_() - target.m_20189_());
				target.f_19864_ = true;
			}
		}
	}

	public static void clear(UUID player) {
		// No animation stop is sent to clients.
		ACTIVE.remove(player);
	}
}

/*
 * Keeps server state for the Caramel Cube morph: a squish flag synced by CaramelCubeStateMessage
 * (0 on, 1 off), and a slam that follows each hop. tick runs per player each tick and compares
 * ground state with the previous tick. A rising take-off arms the slam, and landing opens a
 * SLAM_WINDOW-tick countdown in which grounded ticks hurt nearby entities once each. onHurt and
 * onDeath spawn caramel entities, and clear drops all per-player state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.MeltedCaramelEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CaramelCubeStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of the Caramel Cube morph: squish toggle, the hop slam, the
 * melted caramel dropped when hurt and the small cubes spawned on death.
 */
public final class CaramelCubeAbilities {
	private CaramelCubeAbilities() {}

	private static final int SLAM_WINDOW = 5;
	private static final double SLAM_RANGE_BASE = 0.25D;

	private static final Set<UUID> SQUISHING = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Boolean> WAS_AIRBORNE = new ConcurrentHashMap<>();
	private static final Set<UUID> HOP_AIRBORNE = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Integer> SLAMS = new ConcurrentHashMap<>();
	private static final Map<UUID, Set<Integer>> SLAM_HITS = new ConcurrentHashMap<>();

	public static void setSquish(ServerPlayer player, boolean squishing) {
		UUID id = player.m_20148_();
		if (MorphManager.getType(player) != MorphType.CARAMEL_CUBE) return;
		// The set's add and remove return true only on change, so repeated requests send nothing.
		boolean changed = squishing ? SQUISHING.add(id) : SQUISHING.remove(id);
		if (changed) {
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new CaramelCubeStateMessage(id, squishing ? 0 : 1));
		}
	}

	public static void tick(ServerPlayer player) {
		// For other morphs the state is left as is and WAS_AIRBORNE stops updating.
		if (MorphManager.getType(player) != MorphType.CARAMEL_CUBE) return;
		UUID id = player.m_20148_();
		boolean airborne = !player.m_20096_();

		// A rising hop leaves the ground: start tracking the slam for this hop.
		boolean wasAirborne = Boolean.TRUE.equals(WAS_AIRBORNE.put(id, airborne));
		// Only upward velocity counts, so walking off a ledge does not arm a slam.
		if (airborne && !wasAirborne && player.m_20184_().f_82480_ > 0.0D) {
			HOP_AIRBORNE.add(id);
			float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CARAMEL_CUBE_BIG.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
		// Landing after a hop opens the slam window.
		if (!airborne && wasAirborne && HOP_AIRBORNE.remove(id)) {
			SLAMS.put(id, SLAM_WINDOW);
			SLAM_HITS.put(id, new HashSet<>());
		}

		// The window starting at 5 slams on ticks holding 5, 4, 3, 2 and 1, landing tick included,
		// then is removed; airborne ticks use up the window without slamming.
		Integer slam = SLAMS.get(id);
		if (slam != null) {
			if (slam > 0 && !airborne) tickSlam(player);
			if (slam <= 1) {
				SLAMS.remove(id);
				SLAM_HITS.remove(id);
			} else {
				SLAMS.put(id, slam - 1);
			}
		}
	}

	private static void tickSlam(ServerPlayer player) {
		// computeIfAbsent recreates the hit set if it was cleared while the window was open.
		Set<Integer> hit = SLAM_HITS.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		boolean landed = false;
		for (LivingEntity entity : MorphTargets.livingTargets(player.m_9236_(),
				player.m_20191_().m_82400_(3.25D), EntitySelector.f_20406_)) {
			if (entity == player || !entity.m_6084_() || entity.m_7307_(player) || hit.contains(entity.m_19879_())) continue;
			// Reach is the sum of both m_20205_ values plus 0.25.
			if (MorphTargets.distanceTo(player, entity) >= player.m_20205_() + SLAM_RANGE_BASE + entity.m_20205_()) continue;
			if (entity.m_6469_(player.m_269291_().m_269075_(player), damage)) {
				hit.add(entity.m_19879_());
				landed = true;
				if (entity instanceof Player) entity.f_19864_ = true;
			}
		}
		// The attack sound plays at most once per tick, and only if something was hurt.
		if (landed) {
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CARAMEL_CUBE_ATTACK.get(), SoundSource.HOSTILE, 1.0F,
					(player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F);
		}
	}

	/** Spawns melted caramel around the player when hurt. */
	public static void onHurt(ServerPlayer player) {
		// count sets both radius and lifetime: offsets reach 1.5 × scale, from 0.975 to under
		// 1.725 blocks, and despawn is 40 + 2 × 40 = 120.
		int count = 3;
		for (int index = 0; index < count; index++) {
			float angle = player.m_217043_().m_188501_() * 6.2831855F;
			float scale = player.m_217043_().m_188501_() * 0.5F + 0.65F;
			float offsetX = Mth.m_14031_(angle) * count * 0.5F * scale;
			float offsetZ = Mth.m_14089_(angle) * count * 0.5F * scale;
			MeltedCaramelEntity meltedCaramel = ACEntityRegistry.MELTED_CARAMEL.get()
					.m_20615_(player.m_9236_());
			// A null entity ends the loop, so no further puddles spawn.
			if (meltedCaramel == null) return;
			Vec3 spawnPos = new Vec3(player.m_20185_() + offsetX, player.m_20186_() + 0.02D, player.m_20189_() + offsetZ);
			meltedCaramel.m_146884_(ACMath.getGroundBelowPosition(player.m_9236_(), spawnPos));
			meltedCaramel.setDespawnsIn(40 + (count - 1) * 40);
			// Horizontal velocity is reversed and vertical velocity zeroed.
			meltedCaramel.m_20256_(player.m_20184_().m_82542_(-1.0D, 0.0D, -1.0D));
			player.m_9236_().m_7967_(meltedCaramel);
		}
	}

	/** Spawns two size-one caramel cubes on death. */
	public static void onDeath(ServerPlayer player) {
		float spacing = 0.5F;
		for (int index = 0; index < 2; index++) {
			float offsetX = (index % 2 - 0.5F) * spacing;
			// Integer division makes index / 2 zero, so both cubes sit at z offset -0.25, with x
			// offsets -0.25 and +0.25.
			float offsetZ = (index / 2 - 0.5F) * spacing;
			CaramelCubeEntity slime = ACEntityRegistry.CARAMEL_CUBE.get().m_20615_(player.m_9236_());
			if (slime == null) continue;
			slime.setSlimeSize(1, true);
			slime.m_7678_(player.m_20185_() + offsetX, player.m_20186_() + 0.5D, player.m_20189_() + offsetZ,
					player.m_217043_().m_188501_() * 360.0F, 0.0F);
			player.m_9236_().m_7967_(slime);
		}
	}

	public static boolean isSquishing(UUID player) {
		return SQUISHING.contains(player);
	}

	/**
	 * Only the squish state is replayed to the viewer.
	 */
	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		if (SQUISHING.contains(about.m_20148_())) {
			MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
					new CaramelCubeStateMessage(about.m_20148_(), 0));
		}
	}

	/**
	 * Broadcasts an unsquish only if the player was squishing, then drops the rest silently.
	 */
	public static void clear(ServerPlayer player) {
		UUID id = player.m_20148_();
		if (SQUISHING.remove(id)) {
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new CaramelCubeStateMessage(id, 1));
		}
		clear(id);
	}

	public static void clear(UUID player) {
		SQUISHING.remove(player);
		WAS_AIRBORNE.remove(player);
		HOP_AIRBORNE.remove(player);
		SLAMS.remove(player);
		SLAM_HITS.remove(player);
	}
}

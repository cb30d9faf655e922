/*
 * Keeps, per player UUID, at most one tracked MorphMagneticWeaponEntity for TELETOR morphs:
 * requestLift toggles between spawning one from a held tool or sword and discarding it, and
 * requestAttack points it at an aimed target. Ids live in STATES, resolveWeapon drops stale ones
 * to -1, and sync sends a TeletorStateMessage only when the id changed since the last send. tick
 * also sets an ability flag and records its prior value in PREV_MAYFLY, which clear(ServerPlayer)
 * uses to restore it.
 */
package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphMagneticWeaponEntity;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TeletorStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.network.PacketDistributor;

public final class TeletorAbilities {
	private static final double ATTACK_RANGE = 16.0;

	/**
	 * weaponId is the tracked entity id and syncedWeaponId the last id sent to clients; -1 means
	 * none in both.
	 */
	private static final class State {
		int weaponId = -1;
		int syncedWeaponId = -1;
	}

	/**
	 * Entries are created lazily by state() and removed only by the clear methods.
	 */
	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

	private TeletorAbilities() {
	}

	private static State state(UUID player) {
		return STATES.computeIfAbsent(player, id -> new State());
	}

	/**
	 * Each call overwrites the command, so a missing target, the player itself, or a Player
	 * passing either mode check resets it to -1 instead of keeping the old target.
	 */
	public static void requestAttack(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.TELETOR) {
			return;
		}
		MorphMagneticWeaponEntity weapon = resolveWeapon(player, state(player.m_20148_()));
		if (weapon == null) {
			return;
		}
		LivingEntity target = MorphTargets.pickAimedTarget(player, ATTACK_RANGE);
		if (target != null && target != player && target.m_6084_()
				&& !(target instanceof Player p && (p.m_7500_() || p.m_5833_()))
				&& player.m_142582_(target)) {
			weapon.setCommandedTarget(target.m_19879_());
		} else {
			weapon.setCommandedTarget(-1);
		}
	}

	/**
	 * Works as a toggle: when a weapon exists it is only discarded, so lifting a new one needs a
	 * second request.
	 */
	public static void requestLift(ServerPlayer player) {
		if (MorphManager.getType(player) != MorphType.TELETOR || !player.m_6084_()) {
			return;
		}
		State state = state(player.m_20148_());
		MorphMagneticWeaponEntity weapon = resolveWeapon(player, state);

		if (weapon != null) {
			weapon.m_142687_(Entity.RemovalReason.DISCARDED);
			state.weaponId = -1;
			sync(player, state);
			return;
		}

		ItemStack held = player.m_21205_();
		if (!isLiftable(held)) {
			return;
		}
		liftWeapon(player, state, held.m_41777_());
		sync(player, state);
	}

	/**
	 * Empty stacks are rejected first; only the five tool and sword classes qualify.
	 */
	private static boolean isLiftable(ItemStack stack) {
		if (stack.m_41619_()) {
			return false;
		}
		Item item = stack.m_41720_();
		return item instanceof PickaxeItem || item instanceof AxeItem || item instanceof ShovelItem
				|| item instanceof HoeItem || item instanceof SwordItem;
	}

	/**
	 * If the entity type returns null, weaponId stays unchanged and the following sync sends
	 * nothing. The entity is placed 1.4 higher on the y axis than a point taken from the player.
	 */
	private static void liftWeapon(ServerPlayer player, State state, ItemStack stack) {
		MorphMagneticWeaponEntity weapon = MorphEntities.MAGNETIC_WEAPON.get()
				.m_20615_(player.m_9236_());
		if (weapon == null) {
			return;
		}

		weapon.setItemStack(stack);
		weapon.m_146884_(player.m_146892_().m_82520_(0.0, 1.4F, 0.0));
		weapon.setOwner(player);
		player.m_9236_().m_7967_(weapon);
		state.weaponId = weapon.m_19879_();
	}

	/**
	 * When the tracked entity has vanished, resolveWeapon resets weaponId and sync then sends -1
	 * exactly once.
	 */
	public static void tick(ServerPlayer player) {
		State state = state(player.m_20148_());

		if (!player.m_150110_().f_35936_) {
			// putIfAbsent keeps the first record, and this branch runs only when the flag was
			// unset, so the value stored is always false.
			PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
			player.m_150110_().f_35936_ = true;
			player.m_6885_();
		}
		resolveWeapon(player, state);
		sync(player, state);
	}

	/**
	 * An entity that is missing, of another type or failing the check clears weaponId, so later
	 * calls skip the lookup.
	 */
	private static MorphMagneticWeaponEntity resolveWeapon(ServerPlayer player, State state) {
		if (state.weaponId == -1) {
			return null;
		}
		Entity entity = player.m_284548_().m_6815_(state.weaponId);
		if (entity instanceof MorphMagneticWeaponEntity weapon && weapon.m_6084_()) {
			return weapon;
		}
		state.weaponId = -1;
		return null;
	}

	/**
	 * syncedWeaponId is left as it was, so the next sync sends -1 to clients.
	 */
	public static void onDeath(ServerPlayer player) {
		State state = STATES.get(player.m_20148_());
		if (state == null) {
			return;
		}

		MorphMagneticWeaponEntity weapon = resolveWeapon(player, state);
		if (weapon != null) {
			weapon.m_142687_(Entity.RemovalReason.KILLED);
		}
		state.weaponId = -1;
	}

	/**
	 * Example: weaponId 57 with syncedWeaponId -1 sends 57 once; a second call with 57 sends
	 * nothing.
	 */
	private static void sync(ServerPlayer player, State state) {
		if (state.weaponId == state.syncedWeaponId) {
			return;
		}
		state.syncedWeaponId = state.weaponId;
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new TeletorStateMessage(player.m_20148_(), state.weaponId));
	}

	/**
	 * Sends only the last synced id to a single viewer, and nothing when it is -1.
	 */
	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		State state = STATES.get(about.m_20148_());
		if (state == null || state.syncedWeaponId == -1) {
			return;
		}
		MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
				new TeletorStateMessage(about.m_20148_(), state.syncedWeaponId));
	}

	public static void clear(ServerPlayer player) {
		Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
		if (prev != null) {
			// The flag stays set if either mode check holds even when the recorded value was
			// false; otherwise the second flag is also cleared.
			boolean mayfly = prev || player.m_7500_() || player.m_5833_();
			player.m_150110_().f_35936_ = mayfly;
			if (!mayfly) {
				player.m_150110_().f_35935_ = false;
			}
			player.m_6885_();
			player.f_19789_ = 0.0F;
		}
		// The entity is discarded here without the check resolveWeapon applies.
		State state = STATES.remove(player.m_20148_());
		if (state != null && state.weaponId != -1
				&& player.m_284548_().m_6815_(state.weaponId) instanceof MorphMagneticWeaponEntity weapon) {
			weapon.m_142687_(Entity.RemovalReason.DISCARDED);
		}

		if (state != null && state.syncedWeaponId != -1) {
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new TeletorStateMessage(player.m_20148_(), -1));
		}
	}

	/**
	 * Drops both map entries by UUID alone, leaving any entity and every client untouched.
	 */
	public static void clear(UUID player) {
		PREV_MAYFLY.remove(player);
		STATES.remove(player);
	}

	/**
	 * An entry means tick changed the flag and clear(ServerPlayer) must restore it.
	 */
	private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();
}

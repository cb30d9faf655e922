/*
 * Runs the server-side state for the Caniac morph's two abilities: a timed lunge toward a chosen
 * victim and a held arm spin. Per-player state lives in two concurrent maps keyed by UUID.
 * requestLunge and setSpinHeld create or remove entries and broadcast a CaniacStateMessage (0
 * lunge start, 1 spin start, 2 spin stop) to trackers and the player. tick must run once per
 * server tick for each player; it advances the lunge, drops it after LUNGE_LENGTH ticks, and
 * advances the spin only while no lunge exists. syncTo replays spin state to a new viewer, and
 * clear drops everything.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CaniacStateMessage;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side for the Caniac morph: the lunge and the arm spin.
 */
public final class CaniacAbilities {
	private CaniacAbilities() {}

	/**
	 * Lunge timeline in ticks since startTick: sound at 10, glide 15 to 34, snare from 16, damage
	 * 20 to 22, and removal once 35 is reached.
	 */
	private static final int LUNGE_LENGTH = 35;
	private static final int LUNGE_SOUND_TICK = 10;
	private static final int LUNGE_GLIDE_FROM = 15;
	private static final int LUNGE_GLIDE_TO = 34;
	private static final int LUNGE_SNARE_FROM = 16;
	private static final int LUNGE_DAMAGE_FROM = 20;
	private static final int LUNGE_DAMAGE_TO = 22;
	private static final double LUNGE_DAMAGE_RANGE = 3.5D;
	private static final float LUNGE_DAMAGE = 3.0F;
	private static final double LUNGE_GLIDE_SPEED = 0.5D;
	private static final double LUNGE_SNARE_RANGE = 10.0D;
	private static final double LUNGE_SNARE_DAMP = 0.3D;
	private static final double LUNGE_SNARE_PULL = 0.1D;
	private static final double LUNGE_ARRIVE_RANGE = 3.0D;
	/**
	 * Used both to grow the search box and to cap the measured distance, so corners of the box
	 * beyond 12 blocks are excluded.
	 */
	private static final double LUNGE_PICK_RANGE = 12.0D;

	/**
	 * Spin speed in degrees per tick grows by SPIN_RAMP each tick up to SPIN_MAX_SPEED: tick 1
	 * gives 5, tick 6 and later give 30.
	 */
	private static final float SPIN_MAX_SPEED = 30.0F;
	private static final float SPIN_RAMP = 5.0F;
	private static final float SPIN_HURT_ANGLE = 75.0F;
	private static final float SPIN_KNOCKBACK = 0.1F;
	private static final float SPIN_STRONG_CHANCE = 0.1F;
	private static final float SPIN_STRONG_DAMAGE_SCALE = 1.5F;
	private static final float SPIN_STRONG_KNOCKBACK = 1.0F;
	private static final float SPIN_HURT_RANGE = 3.15F;
	/**
	 * Hurt-point offset in the player's own frame (side, up, forward), turned by yaw in
	 * hurtMobsFromArmSwing; the sign of SIDE picks the arm.
	 */
	private static final double SPIN_ARM_SIDE = 0.75D;
	private static final double SPIN_ARM_UP = 1.0D;
	private static final double SPIN_ARM_FORWARD = 1.25D;

	/**
	 * Entries stay until removed by tick, setSpinHeld or clear, so a player with an entry is
	 * mid-ability.
	 */
	private static final Map<UUID, Lunge> LUNGES = new ConcurrentHashMap<>();
	private static final Map<UUID, Spin> SPINS = new ConcurrentHashMap<>();

	/**
	 * victimId is -1 for no victim; hitTargets stops the victimless sweep from hitting one entity
	 * twice; arrived latches and then stops both glide and snare.
	 */
	private static final class Lunge {
		final int startTick;
		final int victimId;
		final Set<Integer> hitTargets = new HashSet<>();
		boolean arrived;

		Lunge(int startTick, int victimId) {
			this.startTick = startTick;
			this.victimId = victimId;
		}
	}

	/**
	 * Arm rotations are in degrees and never wrapped; spinSecondArm latches once set.
	 */
	private static final class Spin {
		int ticks;
		float leftArmRot;
		float rightArmRot;
		boolean spinSecondArm;
		int swingSoundTimer;
	}

	public static void requestLunge(ServerPlayer player) {
		// A repeat request during a lunge is ignored, so the timeline cannot restart midway.
		if (MorphManager.getType(player) != MorphType.CANIAC || LUNGES.containsKey(player.m_20148_())) return;
		LivingEntity target = pickLungeVictim(player);
		LUNGES.put(player.m_20148_(), new Lunge(player.f_19797_, target == null ? -1 : target.m_19879_()));
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new CaniacStateMessage(player.m_20148_(), 0));
	}

	public static void setSpinHeld(ServerPlayer player, boolean held) {
		UUID id = player.m_20148_();
		if (held) {
			// A repeat press while already spinning creates and sends nothing.
			if (MorphManager.getType(player) != MorphType.CANIAC || SPINS.containsKey(id)) return;
			SPINS.put(id, new Spin());
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new CaniacStateMessage(id, 1));
		} else if (SPINS.remove(id) != null) {
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new CaniacStateMessage(id, 2));
		}
	}

	public static boolean isSpinning(UUID player) {
		return SPINS.containsKey(player);
	}

	/**
	 * Returns the entity whose box centre lies nearest the look direction, requiring a dot product
	 * above 0.92 (a cone of about 23 degrees); the strict comparison keeps the first of equal
	 * candidates.
	 */
	private static LivingEntity pickLungeVictim(ServerPlayer player) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_();
		LivingEntity best = null;
		double bestDot = 0.92D;
		for (LivingEntity entity : MorphTargets.livingTargets(player.m_9236_(), player.m_20191_().m_82400_(LUNGE_PICK_RANGE), null)) {
			if (entity == player || !entity.m_6084_() || entity.m_5833_()) continue;
			if (entity instanceof Player other && (other.m_7500_() || other.m_5833_())) continue;
			if (MorphTargets.distanceTo(player, entity) > LUNGE_PICK_RANGE) continue;
			// Multipart entities skip the m_142582_ check, so they can be chosen without it
			// passing.
			if (!player.m_142582_(entity) && !MorphTargets.isMultipart(entity)) continue;

			Vec3 toTarget = entity.m_20191_().m_82399_().m_82546_(eye).m_82541_();
			double dot = look.m_82526_(toTarget);
			if (dot > bestDot) {
				bestDot = dot;
				best = entity;
			}
		}
		return best;
	}

	/**
	 * The spin is paused, not removed, while a lunge runs and resumes with its rotations
	 * afterwards.
	 */
	public static void tick(ServerPlayer player) {
		UUID id = player.m_20148_();
		Lunge lunge = LUNGES.get(id);
		if (lunge != null) {
			tickLunge(player, lunge);
			// tickLunge still runs on the tick where elapsed reaches 35, before removal.
			if (player.f_19797_ - lunge.startTick >= LUNGE_LENGTH) LUNGES.remove(id);
		}
		Spin spin = SPINS.get(id);
		if (spin != null && lunge == null) tickSpin(player, spin);
	}

	private static void tickLunge(ServerPlayer player, Lunge lunge) {
		int elapsed = player.f_19797_ - lunge.startTick;
		// The victim is looked up by id every tick; if it is gone or no longer passes m_6084_, the
		// tick behaves as victimless.
		LivingEntity target = lunge.victimId == -1 ? null
				: player.m_9236_().m_6815_(lunge.victimId) instanceof LivingEntity living && living.m_6084_() ? living : null;

		if (elapsed == LUNGE_SOUND_TICK) {
			// Pitch is 1.0 plus 0.2 times the difference of two random floats, so it falls between
			// 0.8 and 1.2.
			float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CANIAC_ATTACK.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}

		if (!lunge.arrived && target != null && player.m_20270_(target) < LUNGE_ARRIVE_RANGE) lunge.arrived = true;

		if (!lunge.arrived && elapsed >= LUNGE_GLIDE_FROM && elapsed <= LUNGE_GLIDE_TO) {
			// Progress divides by 20 over ticks 15 to 34, so speed falls from 0.5 at tick 15 to
			// 0.5 × 0.05 = 0.025 at tick 34.
			float progress = (elapsed - LUNGE_GLIDE_FROM) / 20.0F;
			double speed = LUNGE_GLIDE_SPEED * (1.0D - progress);
			Vec3 toward = target != null ? target.m_20182_().m_82546_(player.m_20182_()) : player.m_20154_();
			Vec3 flat = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
			// When the flat vector is nearly zero (victim straight above, or looking straight up),
			// the yaw-based vector is used instead; vertical motion is kept.
			Vec3 direction = flat.m_82556_() < 1.0E-4D ? Vec3.m_82498_(0.0F, player.m_146908_()) : flat.m_82541_();
			player.m_20334_(direction.f_82479_ * speed, player.m_20184_().f_82480_, direction.f_82481_ * speed);
			player.f_19864_ = true;
		}

		// With a live victim the victimless sweep below never runs, even when the victim is out of
		// damage range.
		if (elapsed >= LUNGE_SNARE_FROM && target != null) {
			double distance = MorphTargets.distanceTo(player, target);
			if (!lunge.arrived && distance < LUNGE_SNARE_RANGE) {
				target.f_19812_ = true;
				Vec3 delta = player.m_20182_().m_82546_(target.m_20182_());
				// New victim velocity is 0.3 × old plus 0.1 × the gap to the player: a still
				// victim 6 blocks away gets 0.6 toward the player.
				target.m_20256_(target.m_20184_().m_82490_(LUNGE_SNARE_DAMP).m_82549_(delta.m_82490_(LUNGE_SNARE_PULL)));
				if (target instanceof Player) target.f_19864_ = true;
			}
			// No hitTargets check here, so the victim can be hurt on each of ticks 20, 21 and 22.
			if (elapsed >= LUNGE_DAMAGE_FROM && elapsed <= LUNGE_DAMAGE_TO && distance < LUNGE_DAMAGE_RANGE
					&& (player.m_142582_(target) || MorphTargets.isMultipart(target))) {
				target.m_6469_(player.m_269291_().m_269075_(player), LUNGE_DAMAGE);
			}
		} else if (elapsed >= LUNGE_DAMAGE_FROM && elapsed <= LUNGE_DAMAGE_TO) {
			// No victim: hit whatever stands in front of the player.
			Vec3 facing = Vec3.m_82498_(0.0F, player.m_146908_());
			for (LivingEntity entity : MorphTargets.livingTargets(player.m_9236_(), player.m_20191_().m_82400_(LUNGE_DAMAGE_RANGE),
					EntitySelector.f_20406_)) {
				if (entity == player || !entity.m_6084_() || lunge.hitTargets.contains(entity.m_19879_())) continue;
				if (!MorphTargets.canReach(player, entity, LUNGE_DAMAGE_RANGE)) continue;

				Vec3 toTarget = new Vec3(entity.m_20185_() - player.m_20185_(), 0.0D, entity.m_20189_() - player.m_20189_());
				// Entities behind the player's horizontal facing are skipped; multipart entities
				// and ones almost directly above or below are exempt.
				if (!MorphTargets.isMultipart(entity) && toTarget.m_82556_() > 1.0E-4D && facing.m_82526_(toTarget.m_82541_()) < 0.0D) continue;
				// Only hurts that succeed are recorded, so a refused hit can land on a later tick
				// in the window.
				if (entity.m_6469_(player.m_269291_().m_269075_(player), LUNGE_DAMAGE)) lunge.hitTargets.add(entity.m_19879_());
			}
		}
	}

	private static void tickSpin(ServerPlayer player, Spin spin) {
		spin.ticks++;
		float speed = Math.min(SPIN_MAX_SPEED, spin.ticks * SPIN_RAMP);

		// The timer is post-decremented, so with a fresh Spin the first sound plays on the second
		// tick, then every 5 to 14 ticks.
		if (spin.swingSoundTimer-- < 0) {
			spin.swingSoundTimer = 5 + player.m_217043_().m_188503_(10);
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CANIAC_SWING.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		}

		// The main arm spins first; the other joins once it passes half a turn.
		if (player.m_5737_() == HumanoidArm.LEFT) {
			spin.leftArmRot += speed;
			// The main arm's accumulated angles run 5, 15, 30, 50, 75, 105, 135, 165, 195, so the
			// second arm starts on tick 9.
			if (spin.leftArmRot % 360.0F > 180.0F) spin.spinSecondArm = true;
			if (spin.spinSecondArm) spin.rightArmRot += speed;
		} else {
			spin.rightArmRot += speed;
			if (spin.rightArmRot % 360.0F > 180.0F) spin.spinSecondArm = true;
			if (spin.spinSecondArm) spin.leftArmRot += speed;
		}

		// Read once per tick and shared by both arms.
		float damage = (float) player.m_21133_(Attributes.f_22281_);
		// Each arm hurts on every tick its reduced angle exceeds SPIN_HURT_ANGLE, so a target can
		// be hit on consecutive ticks and by both arms in one tick.
		if (Mth.m_14177_(spin.leftArmRot) % 180.0F > SPIN_HURT_ANGLE) hurtMobsFromArmSwing(player, true, damage);
		if (Mth.m_14177_(spin.rightArmRot) % 180.0F > SPIN_HURT_ANGLE) hurtMobsFromArmSwing(player, false, damage);
	}

	private static void hurtMobsFromArmSwing(ServerPlayer player, boolean left, float damageAmount) {
		float knockbackAmount = SPIN_KNOCKBACK;
		// Rolled once per call, so a strong swing applies 1.5× damage and knockback 1.0 to every
		// target in the box.
		if (player.m_217043_().m_188501_() < SPIN_STRONG_CHANCE) {
			damageAmount *= SPIN_STRONG_DAMAGE_SCALE;
			knockbackAmount = SPIN_STRONG_KNOCKBACK;
		}
		// 0.017453292 is π/180, turning the negated f_20883_ from degrees into radians for the
		// rotation.
		Vec3 armHurtPosition = player.m_20182_().m_82549_(new Vec3(left ? SPIN_ARM_SIDE : -SPIN_ARM_SIDE, SPIN_ARM_UP,
				SPIN_ARM_FORWARD)
				.m_82524_(-player.f_20883_ * 0.017453292F));
		// A 2-block cube centred on the arm point.
		AABB hurtBox = new AABB(armHurtPosition.f_82479_ - 1.0D, armHurtPosition.f_82480_ - 1.0D, armHurtPosition.f_82481_ - 1.0D,
				armHurtPosition.f_82479_ + 1.0D, armHurtPosition.f_82480_ + 1.0D, armHurtPosition.f_82481_ + 1.0D);
		for (LivingEntity living : MorphTargets.livingTargets(player.m_9236_(), hurtBox, EntitySelector.f_20406_)) {
			if (living.m_7306_(player) || living.m_7307_(player) || MorphTargets.distanceTo(player, living) >= SPIN_HURT_RANGE) continue;
			if (living.m_6469_(player.m_269291_().m_269075_(player), damageAmount)) {
				// Knockback follows only a hurt that succeeded.
				living.m_147240_(knockbackAmount, player.m_20185_() - living.m_20185_(), player.m_20189_() - living.m_20189_());
				if (living instanceof Player) living.f_19864_ = true;
			}
		}
	}

	/**
	 * Only an active spin is replayed to the viewer; a running lunge sends nothing.
	 */
	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		if (SPINS.containsKey(about.m_20148_())) {
			MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
					new CaniacStateMessage(about.m_20148_(), 1));
		}
	}

	/**
	 * Broadcasts the stop before delegating; the lunge is dropped without a message.
	 */
	public static void clear(ServerPlayer player) {
		UUID id = player.m_20148_();
		if (SPINS.remove(id) != null) {
			MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new CaniacStateMessage(id, 2));
		}
		clear(id);
	}

	/**
	 * Removes state without messaging, for callers that hold only a UUID.
	 */
	public static void clear(UUID player) {
		LUNGES.remove(player);
		SPINS.remove(player);
	}
}

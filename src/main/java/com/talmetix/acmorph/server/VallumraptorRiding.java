package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.VallumraptorRideStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;

public final class VallumraptorRiding {

	/**
	 * Heal amount for every accepted salad, whether it tames the mount or feeds an owned one.
	 */
	private static final float SALAD_HEAL = 5.0F;
	/** ticks a bucked rider stays locked out of remounting the same mount */
	private static final int BUCK_LOCKOUT_TICKS = 200;
	/** rate the drive yaw eases toward the rider's heading */
	private static final float DRIVE_TURN_RATE = 0.3F;

	/** One entry per mount, keyed by the mount's id. It outlives dismounting. */
	private static final class Stable {
		/** the one player who can mount it; {@code null} until a salad is fed */
		UUID owner;
		/**
		 * Only meaningful while driveYawSet is true; the first ridden tick seeds it.
		 */
		float driveYaw;
		boolean driveYawSet;
		/** whether the ride state was last broadcast as ridden */
		boolean syncedRidden;
		/**
		 * Only the most recently bucked rider is remembered; a later buck replaces it.
		 */
		UUID buckedRider;
		long buckedUntil;
	}

	/**
	 * Entries are created only by state() and removed only by clear, so taming survives dismounts
	 * and deaths.
	 */
	private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();

	private VallumraptorRiding() {}

	/** Whether the mount has an owner. */
	public static boolean isTamed(UUID mount) {
		Stable stable = STABLES.get(mount);
		return stable != null && stable.owner != null;
	}

	private static boolean isOwner(Stable stable, Player player) {
		return stable.owner != null && stable.owner.equals(player.m_20148_());
	}

	public static boolean isOwnedBy(UUID mount, Player player) {
		Stable stable = STABLES.get(mount);
		return stable != null && isOwner(stable, player);
	}

	private static Stable state(Player mount) {
		// Creates the entry on demand; read-only paths use get so that they never add one.
		return STABLES.computeIfAbsent(mount.m_20148_(), id -> new Stable());
	}

	/** The Vallumraptor a player is riding, or {@code null}. */
	public static ServerPlayer mountOf(ServerPlayer rider) {
		// Null when riding anything else, or when that player is not morphed into a Vallumraptor.
		return rider.m_20202_() instanceof ServerPlayer mount
				&& MorphManager.getType(mount) == MorphType.VALLUMRAPTOR ? mount : null;
	}

	/** The rider-steered facing of the mount, or {@code null} when it is not ridden. */
	public static Float driveYaw(UUID mount) {
		Stable stable = STABLES.get(mount);
		// Follows syncedRidden rather than current passengers, so it matches the last broadcast
		// ride state.
		return stable != null && stable.syncedRidden ? stable.driveYaw : null;
	}

	/** True when a player controls the mount. */
	public static boolean isRidden(ServerPlayer mount) {
		return mount.m_146895_() instanceof Player;
	}

	/** Right-click on a Vallumraptor morph: a serene salad tames a relaxed one or heals a hungry tamed
	 * one; otherwise the owner mounts it. Returns false when the click is not handled here. */
	public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
		if (MorphManager.getType(mount) != MorphType.VALLUMRAPTOR) return false;
		// A refused salad falls through, so an owner holding one can still mount a full, tamed
		// mount.
		if (stack.m_150930_(ACItemRegistry.SERENE_SALAD.get()) && feedSalad(mount, other, stack)) return true;
		Stable stable = STABLES.get(mount.m_20148_());
		// Not handled for strangers, sneaking owners, or when either side is already in a ride.
		if (stable == null || !isOwner(stable, other) || other.m_6144_()
				|| other.m_20159_() || mount.m_20159_() || mount.m_20160_()) return false;
		// a bucked rider cannot remount until the lockout ends
		long lockout = stable.buckedRider == null || !stable.buckedRider.equals(other.m_20148_())
				? 0L : stable.buckedUntil - mount.m_9236_().m_46467_();
		// A click during the lockout returns true without mounting. Bucked at time 1000 means
		// until 1200, so a click at 1150 leaves 50 and is swallowed; from 1200 the owner mounts.
		return lockout > 0 || other.m_20329_(mount);
	}

	/** Feeds a salad: tames a relaxed unowned mount, or heals a hungry owned one. */
	private static boolean feedSalad(ServerPlayer mount, ServerPlayer other, ItemStack stack) {
		Stable stable = state(mount);
		boolean bonded = stable.owner != null;
		// Taming needs no owner and a relaxed mount; healing needs an owner and a hungry mount.
		// Any other case consumes nothing.
		if (bonded ? !MorphFeeding.isHungry(mount) : !VallumraptorAbilities.isRelaxed(mount.m_20148_())) return false;
		mount.m_5634_(SALAD_HEAL);
		if (!bonded) {
			VallumraptorAbilities.wakeFromFeed(mount);
			// The owner is set once. Later salads never transfer it.
			stable.owner = other.m_20148_();
		}
		spawnTameParticles(mount);
		spawnFeedParticles(mount, stack);
		// With this ability flag set the salad is not used up and nothing is given back. Otherwise
		// one item is returned, using the second call when the first reports failure.
		if (!other.m_150110_().f_35937_) {
			stack.m_41774_(1);
			if (!other.m_36356_(new ItemStack(Items.f_42399_))) other.m_36176_(new ItemStack(Items.f_42399_), true);
		}
		return true;
	}

	private static void spawnTameParticles(ServerPlayer mount) {
		if (!(mount.m_9236_() instanceof ServerLevel level)) return;
		for (int i = 0; i < 7; i++) {
			level.m_8767_(ParticleTypes.f_123750_, mount.m_20208_(1.0), mount.m_20187_() + 0.5D,
					mount.m_20262_(1.0), 1, mount.m_217043_().m_188583_() * 0.02D,
					mount.m_217043_().m_188583_() * 0.02D, mount.m_217043_().m_188583_() * 0.02D, 0.02D);
		}
	}

	/** A burst of the fed item's particles around the mount. */
	private static void spawnFeedParticles(ServerPlayer mount, ItemStack stack) {
		if (!(mount.m_9236_() instanceof ServerLevel level)) return;
		double jitter = 0.8F;
		for (int i = 0; i < 4 + mount.m_217043_().m_188503_(3); i++) {
			level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack),
					mount.m_20208_(jitter), mount.m_20187_(), mount.m_20262_(jitter), 0, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/** Throws the rider off and locks them out of remounting for a while. */
	public static void buck(ServerPlayer mount) {
		if (MorphManager.getType(mount) != MorphType.VALLUMRAPTOR
				|| !(mount.m_146895_() instanceof ServerPlayer rider)) return;
		// Buck creates an entry even on an untamed mount so that the lockout can be stored.
		Stable stable = state(mount);
		stable.buckedRider = rider.m_20148_();
		// Recorded before endRide, so the lockout is in place before the rider is off.
		stable.buckedUntil = mount.m_9236_().m_46467_() + BUCK_LOCKOUT_TICKS;
		endRide(mount);
	}

	public static void onRiderLeapKey(ServerPlayer rider) {
		ServerPlayer mount = mountOf(rider);
		if (mount != null) VallumraptorAbilities.requestRiderLeap(mount, rider);
	}

	public static void onRiderAttackKey(ServerPlayer rider) {
		ServerPlayer mount = mountOf(rider);
		if (mount != null) VallumraptorAbilities.requestRiderAttack(mount, rider);
	}

	/** Per-tick: eases the drive yaw toward the rider's heading while ridden and broadcasts the ride
	 * state; announces once when the ride ends. */
	public static void tick(ServerPlayer mount) {
		Stable stable = STABLES.get(mount.m_20148_());
		if (stable == null) return;
		if (mount.m_146895_() instanceof ServerPlayer rider) {
			if (!stable.driveYawSet) {
				stable.driveYaw = mount.f_20883_;
				stable.driveYawSet = true;
			}
			// Only eases while the rider gives movement input. A 90° gap closes by 27° this tick,
			// then by 30% of the rest each tick.
			if (rider.f_20902_ != 0.0F || rider.f_20900_ != 0.0F) {
				stable.driveYaw += Mth.m_14177_(rider.m_146908_() - stable.driveYaw) * DRIVE_TURN_RATE;
			}
			// the mount's own client learns about its passenger once, when the ride starts
			if (!stable.syncedRidden) {
				stable.syncedRidden = true;
				syncPassengersToMount(mount);
			}
			// Sent every ridden tick so that viewers follow the current input.
			broadcastRide(mount, true, stable.driveYaw, rider.f_20900_, rider.f_20902_);
		} else if (stable.syncedRidden) {
			stable.syncedRidden = false;
			stable.driveYawSet = false;
			syncPassengersToMount(mount);
			broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F);
		}
	}

	/** Sends the mount's passenger list to the mount's own client, unless it has disconnected. */
	private static void syncPassengersToMount(ServerPlayer mount) {
		if (mount.m_9232_()) return;
		mount.f_8906_.m_9829_(new ClientboundSetPassengersPacket(mount));
	}

	private static void broadcastRide(ServerPlayer mount, boolean ridden, float driveYaw, float strafe, float forward) {
		MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
				new VallumraptorRideStateMessage(mount.m_20148_(), ridden, driveYaw, strafe, forward));
	}

	/** Replays the ride state to one viewer; a mount not being ridden reports its own yaw. */
	public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
		Stable stable = STABLES.get(about.m_20148_());
		boolean ridden = stable != null && stable.syncedRidden;
		// Input is sent as zero. The next ridden tick's broadcast supplies the real values.
		MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
				new VallumraptorRideStateMessage(about.m_20148_(), ridden, ridden ? stable.driveYaw : about.m_146908_(), 0.0F, 0.0F));
	}

	public static void onDeath(ServerPlayer mount) {
		endRide(mount);
	}

	/** Ends any ride and forgets the mount's state. */
	public static void clear(ServerPlayer mount) {
		endRide(mount);
		// endRide runs first so viewers hear the ride end. Removal then forgets the owner too.
		STABLES.remove(mount.m_20148_());
	}

	/** The id-only cleanup: forgets the mount's state. */
	public static void clear(UUID mount) {
		// Ends no ride and sends nothing.
		STABLES.remove(mount);
	}

	/** Unseats any passengers and resets the ride state. */
	private static void endRide(ServerPlayer mount) {
		// Read before unseating, which would make it false.
		boolean wasRidden = mount.m_20160_();
		mount.m_20153_();
		Stable stable = STABLES.get(mount.m_20148_());
		if (stable != null) {
			// Reset even without a broadcast, so the next ride reseeds the yaw and resends
			// passengers.
			stable.syncedRidden = false;
			stable.driveYawSet = false;
		}
		// only announce when there was a ride to end
		if (wasRidden) {
			syncPassengersToMount(mount);
			broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F);
		}
	}
}

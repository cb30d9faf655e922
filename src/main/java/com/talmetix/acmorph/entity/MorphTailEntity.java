/*
 * Provides the Corrodent tail hitbox. Where f_46443_ is false it trails behind its owner using
 * rotation sampled TRAIL_BACK ticks earlier. Each tick it runs a pitch target and the owner's
 * f_20883_ through Mth.m_14148_ into a smoothed pair, writes that pair into the trail ring buffer,
 * and places the tail from the entry TRAIL_BACK slots back via followOwner. A missing owner, a
 * failed check or a morph type other than CORRODENT removes the entity. Damage is forwarded to the
 * owner with CommonEvents' tail-hit flag set around the call.
 */
package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.CommonEvents;
import com.talmetix.acmorph.server.CorrodentAbilities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Corrodent morph's tail hitbox. It trails behind its owner using a delayed copy of the
 * owner's rotation; attacks on it are passed on to the owner.
 */
public class MorphTailEntity extends Entity implements MorphBodyPart {
	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.m_135353_(MorphTailEntity.class, EntityDataSerializers.f_135041_);

	/** How many ticks the tail's rotation lags behind the owner's. */
	private static final int TRAIL_BACK = 5;

	/** Tail center offset from the owner's body center, before rotation. */
	private static final Vec3 TAIL_OFFSET = new Vec3(0, 0, -1.0);

	/** Sampled [pitch, yaw] history, newest at {@link #trailPointer}. */
	private final float[][] trail = new float[TRAIL_BACK + 1][2];
	/**
	 * -1 marks an unfilled buffer; the first tick fills every slot with the current values, so the
	 * delayed read never returns the initial zeros.
	 */
	private int trailPointer = -1;
	/**
	 * Smoothed pitch and yaw in degrees, kept across ticks and written only by the tick.
	 */
	private float smoothedYaw;
	private float smoothedPitch;

	public MorphTailEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public void setOwner(Player owner) {
		this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
	}

	@Nullable
	public UUID getOwnerUUID() {
		return this.f_19804_.m_135370_(OWNER).orElse(null);
	}

	@Nullable
	public Player getOwner() {
		UUID id = this.getOwnerUUID();
		return id == null ? null : this.m_9236_().m_46003_(id);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Everything below runs only where f_46443_ is false.
		if (this.m_9236_().f_46443_) {
			return;
		}
		Player owner = this.getOwner();
		if (owner == null || !owner.m_6084_() || owner.m_213877_()
				|| MorphQuery.getType(owner) != MorphType.CORRODENT) {
			this.m_146870_();
			return;
		}
		// Differences between the owner's current coordinates and its f_19790_, f_19791_ and
		// f_19792_ values, used only for the digging pitch.
		double dx = owner.m_20185_() - owner.f_19790_;
		double dy = owner.m_20186_() - owner.f_19791_;
		double dz = owner.m_20189_() - owner.f_19792_;
		// While digging and moving, the tail pitches with the owner's direction of motion.
		float pitchTarget = 0;
		// The squared length has to exceed 1.0E-5, so when the differences are near zero the pitch
		// target stays 0; otherwise it is Mth.m_14136_ of dy and the horizontal distance, times
		// the radians-to-degrees factor, negated.
		if (CorrodentAbilities.isDigging(owner.m_20148_()) && dx * dx + dy * dy + dz * dz > 1.0E-5) {
			double horizontal = Math.sqrt(dx * dx + dz * dz);
			pitchTarget = (float) -(Mth.m_14136_(dy, horizontal) * 57.2957763671875);
		}
		if (this.trailPointer == -1) {
			this.smoothedYaw = owner.f_20883_;
			this.smoothedPitch = pitchTarget;
			for (float[] segment : this.trail) {
				segment[0] = this.smoothedPitch;
				segment[1] = this.smoothedYaw;
			}
		}
		// Step value passed to Mth.m_14148_ for both pitch and yaw.
		final int speed = 10;
		this.smoothedPitch = Mth.m_14148_(this.smoothedPitch, pitchTarget, speed);
		this.smoothedYaw = Mth.m_14148_(this.smoothedYaw, owner.f_20883_, speed);
		// Advances the ring pointer with wraparound; trail has TRAIL_BACK + 1 = 6 slots.
		if (++this.trailPointer == this.trail.length) {
			this.trailPointer = 0;
		}
		this.trail[this.trailPointer][0] = this.smoothedPitch;
		this.trail[this.trailPointer][1] = this.smoothedYaw;
		// Example: pointer 2 gives back -3, which becomes 3, the slot written five ticks ago; six
		// slots hold exactly the current entry plus the five before it.
		int back = this.trailPointer - TRAIL_BACK;
		while (back < 0) {
			back += this.trail.length;
		}
		this.followOwner(owner, this.trail[back][0], this.trail[back][1]);
	}

	public void followOwner(Player owner, float pitchDeg, float yawDeg) {
		// TAIL_OFFSET points 1 block along -Z and is turned by pitch, then by yaw, each converted
		// to radians and negated, then added to the owner's mid-height point; the tail is then
		// lowered by half its own height so that this point is its center.
		Vec3 offset = TAIL_OFFSET.m_82496_(-pitchDeg * 0.017453292F).m_82524_(-yawDeg * 0.017453292F);
		Vec3 center = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.5, 0).m_82549_(offset);
		this.m_6034_(center.f_82479_, center.f_82480_ - this.m_20206_() * 0.5, center.f_82481_);
	}

	@Override
	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		if (!this.m_9236_().f_46443_) {
			super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
		}
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (this.m_9236_().f_46443_) {
			return false;
		}
		Player owner = this.getOwner();
		if (owner == null || source.m_7639_() == owner) {
			return false;
		}
		CommonEvents.setCorrodentTailHit(true);
		try {
			return owner.m_6469_(source, amount);
		} finally {
			CommonEvents.setCorrodentTailHit(false);
		}
	}

	@Override
	public boolean m_6087_() {
		return true;
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6072_() {
		return false;
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	protected void m_8097_() {
		// No owner by default, so an entity that is never given one is removed on its first tick
		// where f_46443_ is false.
		this.f_19804_.m_135372_(OWNER, Optional.empty());
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}

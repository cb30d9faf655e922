/*
 * Provides one of PART_COUNT hitbox entities for a player in the LUXTRUCTOSAURUS or ATLATITAN
 * morph. Where the level's f_46443_ flag is false, each tick asks the abilities class for that
 * morph for the part's center, then places the entity so that the center sits halfway up its box.
 * A missing owner, a failed check, any other morph type or a null center removes the entity. The
 * synced part index picks the size from SIZES. Damage is forwarded to the owner, scaled by 0.33
 * for sources tagged f_268524_, and nothing is stored in the CompoundTag.
 */
package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.AtlatitanAbilities;
import com.talmetix.acmorph.server.LuxtructosaurusAbilities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A single hitbox part of a sauropod morph (Luxtructosaurus or Atlatitan). Each part is placed at
 * the part center given by the owner's abilities. Attacking these damages the owner.
 */
public class MorphSauropodPartEntity extends Entity implements MorphBodyPart {
	/**
	 * Synced owner id; while it is empty getOwner returns null and the tick removes the part.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.m_135353_(MorphSauropodPartEntity.class, EntityDataSerializers.f_135041_);
	private static final EntityDataAccessor<Integer> PART_INDEX =
			SynchedEntityData.m_135353_(MorphSauropodPartEntity.class, EntityDataSerializers.f_135028_);

	/** Number of hitbox parts, one per entry in {@link #SIZES}. */
	public static final int PART_COUNT = 7;

	/** Hitbox sizes by part index. */
	private static final EntityDimensions[] SIZES = {
			EntityDimensions.m_20395_(3.0F, 3.0F),
			EntityDimensions.m_20395_(2.0F, 2.0F),
			EntityDimensions.m_20395_(2.0F, 1.5F),
			EntityDimensions.m_20395_(2.0F, 2.0F),
			EntityDimensions.m_20395_(3.0F, 2.0F),
			EntityDimensions.m_20395_(2.5F, 1.5F),
			EntityDimensions.m_20395_(2.0F, 1.0F),
	};

	public MorphSauropodPartEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public void setOwner(Player owner) {
		this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
	}

	/**
	 * Writes the index and calls m_6210_ at once; m_7350_ repeats that call for values that arrive
	 * through synced data.
	 */
	public void setPartIndex(int index) {
		this.f_19804_.m_135381_(PART_INDEX, index);
		this.m_6210_();
	}

	public int getPartIndex() {
		return this.f_19804_.m_135370_(PART_INDEX);
	}

	/**
	 * Returns null when no owner was set or no player with that UUID is found in this level.
	 */
	@Nullable
	public Player getOwner() {
		UUID id = this.f_19804_.m_135370_(OWNER).orElse(null);
		return id == null ? null : this.m_9236_().m_46003_(id);
	}

	/**
	 * Clamps the index into 0..6, so index -2 uses SIZES[0] (3 by 3) and index 9 uses SIZES[6] (2
	 * by 1).
	 */
	@Override
	public EntityDimensions m_6972_(Pose pose) {
		int index = this.getPartIndex();
		return SIZES[Math.max(0, Math.min(index, SIZES.length - 1))];
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> accessor) {
		super.m_7350_(accessor);
		if (PART_INDEX.equals(accessor)) {
			this.m_6210_();
		}
	}

	/** Entity position is the bottom-center; the given point is the center, so lower by half height. */
	public void setPosCenteredY(Vec3 center) {
		// Example: with a 2.0-tall box and center Y 70.0, the position Y becomes 69.0; the current
		// box height is read here, so the size for the index has to be in place before this call.
		this.m_6034_(center.f_82479_, center.f_82480_ - this.m_20206_() * 0.5F, center.f_82481_);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All positioning and removal happen only where f_46443_ is false.
		if (this.m_9236_().f_46443_) {
			return;
		}
		Player owner = getOwner();
		if (owner == null || !owner.m_6084_() || owner.m_213877_()) {
			this.m_146870_();
			return;
		}
		// partCenter checks the owner's current morph type, so switching to any other type yields
		// null and removes the part.
		Vec3 center = partCenter(owner, this.getPartIndex());
		if (center == null) {
			this.m_146870_();
			return;
		}
		this.setPosCenteredY(center);
	}

	/**
	 * Returns null for every morph type other than the two sauropods, and passes any null from
	 * their abilities classes through unchanged.
	 */
	@Nullable
	private static Vec3 partCenter(Player owner, int index) {
		MorphType type = MorphQuery.getType(owner);
		if (type == MorphType.LUXTRUCTOSAURUS) {
			return LuxtructosaurusAbilities.partCenter(owner, index);
		}
		if (type == MorphType.ATLATITAN) {
			return AtlatitanAbilities.partCenter(owner, index);
		}
		return null;
	}

	/**
	 * Position updates are handed to the base only where f_46443_ is false.
	 */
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
		Player owner = getOwner();
		// Owner-caused damage is refused, so the owner's own attacks can't hit it through its
		// parts.
		if (owner == null || source.m_7639_() == owner) {
			return false;
		}
		// Example: 9 damage from a source with that tag reaches the owner as about 2.97; damage
		// from any other source passes through unchanged.
		if (source.m_269533_(DamageTypeTags.f_268524_)) {
			amount *= 0.33F;
		}
		return owner.m_6469_(source, amount);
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
	public boolean m_5825_() {
		return true;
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
		// Defaults are no owner and index 0, the largest size entry.
		this.f_19804_.m_135372_(OWNER, Optional.empty());
		this.f_19804_.m_135372_(PART_INDEX, 0);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}

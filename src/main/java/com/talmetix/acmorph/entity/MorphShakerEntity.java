/*
 * Provides a helper mob that follows its owner and reports screen shake through ShakesScreen, with
 * a shake distance of 64. The strength is held in two places: the synced SHAKE value, which
 * shake() raises and the tick lowers by DECAY where f_46443_ is false, and the local
 * shake/prevShake pair, which each side updates from SHAKE and which getScreenShakeAmount
 * interpolates. Where f_46443_ is false, the tick also removes the entity when the owner is gone
 * or is not in the TREMORZILLA, LUXTRUCTOSAURUS, TREMORSAURUS or ATLATITAN morph, and otherwise
 * moves it to the owner's position. Damage is always refused and nothing is saved.
 */
package com.talmetix.acmorph.entity;

import com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * An invisible, invulnerable helper that follows its owner and produces screen shake for nearby
 * viewers. It is removed once the owner is gone or no longer in one of the shaking morphs.
 */
public class MorphShakerEntity extends Mob implements ShakesScreen, MorphBodyPart {
	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.m_135353_(MorphShakerEntity.class, EntityDataSerializers.f_135041_);
	/**
	 * Synced pulse strength; only shake() raises it, and only the tick where f_46443_ is false
	 * lowers it.
	 */
	private static final EntityDataAccessor<Float> SHAKE =
			SynchedEntityData.m_135353_(MorphShakerEntity.class, EntityDataSerializers.f_135029_);

	/** Per-tick fade of {@link #shake}. */
	private static final float DECAY = 0.49F;

	/**
	 * Local strengths for the previous and current tick, read only by getScreenShakeAmount.
	 */
	private float prevShake;
	private float shake;

	public MorphShakerEntity(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_21557_(true);
		this.m_20225_(true);
		this.m_20331_(true);
	}

	public void setOwner(Player owner) {
		this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
	}

	@Nullable
	public Player getOwner() {
		UUID id = this.f_19804_.m_135370_(OWNER).orElse(null);
		return id == null ? null : this.m_9236_().m_46003_(id);
	}

	/** Raises the synced shake strength carried to viewers; stronger pulses override weaker ones. */
	public void shake(float amount) {
		// Example: with 1.5 stored, shake(1.0) leaves 1.5 and shake(3.0) stores 3.0.
		this.f_19804_.m_135381_(SHAKE, Math.max(this.f_19804_.m_135370_(SHAKE), amount));
	}

	@Override
	public void m_8119_() {
		// A higher synced value makes shake jump up to it; otherwise shake drops by DECAY with a
		// floor of 0. Example: shake 2.0 and synced 1.0 give 1.51.
		this.prevShake = this.shake;
		float synced = this.f_19804_.m_135370_(SHAKE);
		this.shake = synced > this.shake ? synced : Math.max(0.0F, this.shake - DECAY);
		// The local update runs before this return, so both sides update shake and prevShake.
		if (this.m_9236_().f_46443_) {
			return;
		}
		// Decays the synced value itself, so a pulse of 1.0 goes to 0.51, then 0.02, then 0 over
		// three ticks.
		if (this.f_19804_.m_135370_(SHAKE) > 0.0F) {
			this.f_19804_.m_135381_(SHAKE, Math.max(0.0F, this.f_19804_.m_135370_(SHAKE) - DECAY));
		}
		Player owner = this.getOwner();
		// Because && binds tighter than ||, the entity is removed whenever the type is none of the
		// four listed morphs, a null type included.
		MorphType ownerType = owner == null ? null : MorphQuery.getType(owner);
		if (owner == null || !owner.m_6084_() || owner.m_213877_() || ownerType != MorphType.TREMORZILLA
				&& ownerType != MorphType.LUXTRUCTOSAURUS && ownerType != MorphType.TREMORSAURUS
				&& ownerType != MorphType.ATLATITAN) {
			this.m_146870_();
			return;
		}
		// Stay at the owner's position.
		this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
	}

	@Override
	public float getScreenShakeAmount(float partialTicks) {
		// Linear blend between ticks: prevShake 2.0, shake 1.51 and partialTicks 0.5 give 1.755.
		return this.prevShake + (this.shake - this.prevShake) * partialTicks;
	}

	@Override
	public double getShakeDistance() {
		return 64.0;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public boolean m_6785_(double dist) {
		return false;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(OWNER, Optional.empty());
		this.f_19804_.m_135372_(SHAKE, 0.0F);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
	}

	@Override
	public void m_7380_(CompoundTag tag) {
	}
}

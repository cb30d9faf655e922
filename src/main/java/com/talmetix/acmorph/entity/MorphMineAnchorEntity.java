/*
 * Extends the Alex's Caves mine guardian anchor so that a player can act as its guardian: setOwner
 * links the player, and where f_46443_ is false the anchor removes itself once that player's morph
 * type is no longer MINE_GUARDIAN. The chain target is the player's position for the given partial
 * tick. Where f_46443_ is true and ClientMorphData has a fish bounce height for that player, the Y
 * of the target is replaced by that height. The chain length is a synced value that starts at 8.
 */
package com.talmetix.acmorph.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MineGuardianAnchorEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MorphMineAnchorEntity extends MineGuardianAnchorEntity {
	/**
	 * Synced chain length, registered with 8; setChainLength stores any int exactly as given.
	 */
	private static final EntityDataAccessor<Integer> CHAIN_LENGTH = SynchedEntityData.m_135353_(MorphMineAnchorEntity.class, EntityDataSerializers.f_135028_);
	public MorphMineAnchorEntity(EntityType<?> entityType, Level level) {
		super((EntityType) entityType, level);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(CHAIN_LENGTH, 8);
	}

	public void setOwner(Player player) {
		this.linkWithGuardian(player);
	}

	public int getChainLength() {
		return this.f_19804_.m_135370_(CHAIN_LENGTH);
	}

	public void setChainLength(int length) {
		this.f_19804_.m_135381_(CHAIN_LENGTH, length);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().f_46443_) {
			Entity owner = this.getGuardian();
			// Guardians that aren't players are never removed by this check.
			if (owner instanceof Player player && MorphQuery.getType(player) != MorphType.MINE_GUARDIAN) {
				this.m_146870_();
			}
		}
	}

	@Override
	public Vec3 getChainTo(float partialTicks) {
		Entity guardian = this.getGuardian();
		// Guardians that aren't players fall back to the base chain target.
		if (guardian instanceof Player player) {
			Vec3 at = player.m_20318_(partialTicks);
			if (this.m_9236_().f_46443_) {
				double visual = visualY(player, partialTicks);
				if (!Double.isNaN(visual)) return new Vec3(at.f_82479_, visual, at.f_82481_);
			}
			return at;
		}
		return super.getChainTo(partialTicks);
	}

	/**
	 * Turns a missing simulated height into NaN, which getChainTo treats as "keep the real Y".
	 */
	private static double visualY(Player player, float partialTicks) {
		Double simulated = ClientMorphData.getFishBounceY(player.m_20148_(), partialTicks);
		return simulated == null ? Double.NaN : simulated;
	}

	@Override
	public boolean m_142391_() {
		return false;
	}
}

// Stand-in for the caves mod's MineGuardianAnchorEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The anchor a mine guardian is chained to. The guardian's entity id is a synched value. */
public class MineGuardianAnchorEntity extends Entity {

    private static final EntityDataAccessor<Integer> GUARDIAN_ID = SynchedEntityData.m_135353_(MineGuardianAnchorEntity.class, EntityDataSerializers.f_135028_);

    public MineGuardianAnchorEntity(EntityType<? extends MineGuardianAnchorEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(GUARDIAN_ID, -1);
    }

    /** The guardian on the chain, or null. */
    public Entity getGuardian() {
        int id = this.f_19804_.m_135370_(GUARDIAN_ID);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    /** Chains the given guardian to this anchor. */
    public void linkWithGuardian(Entity guardian) {
        this.f_19804_.m_135381_(GUARDIAN_ID, guardian == null ? -1 : guardian.m_19879_());
    }

    /** Where the chain starts: on top of the anchor. */
    public Vec3 getChainFrom(float partialTicks) {
        return this.m_20318_(partialTicks).m_82520_(0.0D, this.m_20206_(), 0.0D);
    }

    /** Where the chain's far end is: at the guardian, or at the anchor itself without one. */
    public Vec3 getChainTo(float partialTicks) {
        Entity guardian = getGuardian();
        return guardian == null ? this.m_20318_(partialTicks) : guardian.m_20318_(partialTicks);
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

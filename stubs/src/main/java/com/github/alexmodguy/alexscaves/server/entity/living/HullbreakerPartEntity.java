// Stand-in for the caves mod's HullbreakerPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/** A body part of a hullbreaker: its head or one of its tail pieces. */
public class HullbreakerPartEntity extends PartEntity<HullbreakerEntity> {

    private final EntityDimensions size;

    public HullbreakerPartEntity(HullbreakerEntity parent, float width, float height) {
        super(parent);
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    /** getDimensions: the part's own size */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return size == null ? super.m_6972_(pose) : size;
    }

    /** Puts the part so that its center is at the given point (the entity position is its bottom center). */
    public void setPosCenteredY(Vec3 center) {
        this.m_6034_(center.f_82479_, center.f_82480_ - this.m_20206_() * 0.5F, center.f_82481_);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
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

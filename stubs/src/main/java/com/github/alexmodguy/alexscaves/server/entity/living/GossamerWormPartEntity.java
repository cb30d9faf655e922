// Stand-in for the caves mod's GossamerWormPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.entity.PartEntity;

/** A body part of a gossamer worm: one of its tail pieces. */
public class GossamerWormPartEntity extends PartEntity<GossamerWormEntity> {

    private final EntityDimensions size;

    public GossamerWormPartEntity(GossamerWormEntity parent, float width, float height) {
        super(parent);
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    /** getDimensions: the part's own size */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return size == null ? super.m_6972_(pose) : size;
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

// Stand-in for the caves mod's SauropodPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/** A body part of a sauropod: its head, a neck piece or a tail piece. */
public class SauropodPartEntity extends PartEntity<SauropodBaseEntity> {

    private final EntityDimensions size;

    public SauropodPartEntity(SauropodBaseEntity parent, float width, float height) {
        super(parent);
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    /** getDimensions: the part's own size */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return size == null ? super.m_6972_(pose) : size;
    }

    /** The center of the part. */
    public Vec3 centeredPosition() {
        return this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5F, 0.0D);
    }

    /**
     * How far the part is turned against the body: its pitch ({@code pitch} true) or its yaw
     * relative to the body yaw, blended between the last two ticks.
     */
    public float calculateAnimationAngle(float partialTick, boolean pitch) {
        if (pitch) {
            return this.f_19860_ + (this.m_146909_() - this.f_19860_) * partialTick;
        }
        float yaw = this.f_19859_ + Mth.m_14177_(this.m_146908_() - this.f_19859_) * partialTick;
        return Mth.m_14177_(yaw - this.getParent().f_20883_);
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

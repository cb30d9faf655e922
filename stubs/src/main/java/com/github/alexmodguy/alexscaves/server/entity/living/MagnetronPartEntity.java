// Stand-in for the caves mod's MagnetronPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.MagnetronJoint;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.entity.PartEntity;

/**
 * One block of a magnetron's arms: the joint it stands for, on the left or the right arm, and the
 * block it shows.
 */
public class MagnetronPartEntity extends PartEntity<MagnetronEntity> {

    /** True for the left arm. */
    public final boolean left;
    private final MagnetronJoint joint;

    public MagnetronPartEntity(MagnetronEntity parent, MagnetronJoint joint, boolean left) {
        super(parent);
        this.joint = joint;
        this.left = left;
    }

    public MagnetronJoint getJoint() {
        return joint;
    }

    /** The block this part shows: the magnetron's block for it (air when it has none). */
    public BlockState getVisualBlockState() {
        return getParent().partBlockState(this);
    }

    /** Puts the part by the body's core: arm joints out to its side (elbow, hand a bit forward), leg joints below it, turned with the body. */
    public void positionMultipart(MagnetronEntity parent) {
        double side;
        double up;
        double forward = 0.0D;
        switch (joint) {
            case KNEE -> { side = 0.5D; up = -1.5D; }
            case FOOT -> { side = 0.5D; up = -3.0D; }
            case SHOULDER -> { side = 1.0D; up = 0.5D; }
            case ELBOW -> { side = 1.5D; up = -0.5D; forward = 0.2D; }
            default -> { side = 1.5D; up = -1.5D; forward = 0.4D; }
        }
        if (left) {
            side = -side;
        }
        float rad = parent.f_20883_ * ((float) Math.PI / 180F);
        double x = parent.m_20185_() + Mth.m_14089_(rad) * side - Mth.m_14031_(rad) * forward;
        double z = parent.m_20189_() + Mth.m_14031_(rad) * side + Mth.m_14089_(rad) * forward;
        this.m_6034_(x, parent.m_20186_() + up, z);
        this.m_146922_(parent.f_20883_);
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

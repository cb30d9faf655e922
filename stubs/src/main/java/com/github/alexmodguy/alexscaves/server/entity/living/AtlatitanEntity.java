// Stand-in for the caves mod's AtlatitanEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** An atlatitan: the giant plant-eating sauropod; it eats leaves at a spot and can be ridden. */
public class AtlatitanEntity extends SauropodBaseEntity {

    private BlockPos eatingPos;
    private BlockState lastEatenBlock;
    private float meterAmount = 1.0F;

    public AtlatitanEntity(EntityType<? extends AtlatitanEntity> type, Level level) {
        super(type, level);
    }

    public void setEatingPos(BlockPos eatingPos) {
        this.eatingPos = eatingPos;
    }

    public BlockState getLastEatenBlock() {
        return lastEatenBlock;
    }

    public void setLastEatenBlock(BlockState lastEatenBlock) {
        this.lastEatenBlock = lastEatenBlock;
    }

    public float getMeterAmount() {
        return meterAmount;
    }

    /** While it reaches for leaves early in its eating, its neck pitches toward the eaten block's height. */
    @Override
    protected float targetNeckXRot() {
        if (this.getAnimation() == ANIMATION_EAT_LEAVES && this.getAnimationTick() <= 35 && eatingPos != null) {
            float peck = (float) Mth.m_14008_(eatingPos.m_123342_() + 0.5F - this.m_20186_(), -6.0D, 12.0D) - 6.0F;
            return peck * 1.2F / 6.0F * -90.0F;
        }
        return super.targetNeckXRot();
    }

    /** The body sinks by 0.8 of its feet's largest drop to the ground (the front feet's less while its arms are raised). */
    @Override
    protected float bodyLowering() {
        float armsWalkAmount = 1.0F - raiseArmsAmount / 5.0F;
        float back = Math.max(legSolver.backLeft.getHeight(1.0F), legSolver.backRight.getHeight(1.0F));
        float front = Math.max(legSolver.frontLeft.getHeight(1.0F), legSolver.frontRight.getHeight(1.0F));
        return Math.max(back, armsWalkAmount * front) * 0.8F;
    }
}

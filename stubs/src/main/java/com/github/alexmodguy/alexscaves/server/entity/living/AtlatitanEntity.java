// Stand-in for the caves mod's AtlatitanEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.core.BlockPos;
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
}

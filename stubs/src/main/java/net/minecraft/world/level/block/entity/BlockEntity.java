// Stand-in for the game's BlockEntity (not available here): only what this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept for a block at a position. */
public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return pos;
    }

    /** The stored data; saveWithoutMetadata hands out a copy. */
    public CompoundTag data() {
        return data;
    }

    /** saveWithoutMetadata */
    public CompoundTag m_187482_() {
        return data.m_6426_();
    }
}

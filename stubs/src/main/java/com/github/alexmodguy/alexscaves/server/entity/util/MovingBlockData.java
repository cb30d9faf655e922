// Stand-in for the caves mod's MovingBlockData (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block carried by a moving-block entity: its state, shape, offset and block entity data. */
public class MovingBlockData {

    private final BlockState state;
    private final VoxelShape shape;
    private final BlockPos offset;
    private final CompoundTag blockData;

    public MovingBlockData(BlockState state, VoxelShape shape, BlockPos offset, CompoundTag blockData) {
        this.state = state;
        this.shape = shape;
        this.offset = offset;
        this.blockData = blockData;
    }

    /** Writes this block as a tag: its state, its offset and, if any, its block entity data. */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BlockState", NbtUtils.m_129202_(state));
        tag.m_128365_("BlockPos", NbtUtils.m_129224_(offset));
        if (blockData != null) {
            tag.m_128365_("BlockData", blockData);
        }
        return tag;
    }
}

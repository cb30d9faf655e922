// Stand-in for the game's NbtUtils (not available here): only what this project calls.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {

    private NbtUtils() {
    }

    /** writeBlockState: the block's id under "Name". */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(state.m_60734_().getId()));
        return tag;
    }

    /** readBlockState, without the game's block lookup argument: the default state of the block named under "Name". */
    public static BlockState readBlockState(CompoundTag tag) {
        return Block.byId(new ResourceLocation(tag.m_128461_("Name"))).m_49966_();
    }

    /** writeBlockPos: X, Y and Z. */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }
}

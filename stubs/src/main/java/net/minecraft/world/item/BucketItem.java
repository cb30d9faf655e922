// Stand-in for the game's BucketItem (not available here): only what this project calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/** A bucket holding a fluid (the fluid is looked up when first asked for). */
public class BucketItem extends Item {

    private final Supplier<? extends Fluid> fluidSupplier;

    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties) {
        super(properties);
        this.fluidSupplier = fluid;
    }

    /** getEmptySuccessItem: the empty bucket, or the same stack for a player in creative. */
    public static ItemStack m_40699_(ItemStack stack, Player player) {
        return !player.m_150110_().f_35937_ ? new ItemStack(Items.f_42446_) : stack;
    }

    /**
     * emptyContents: pours the fluid into pos when that block is air or replaceable; false when
     * the fluid has no block to place or the spot is taken.
     */
    public boolean m_142073_(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        BlockState fluidBlock = fluidBlock();
        if (fluidBlock == null) {
            return false;
        }
        BlockState there = level.m_8055_(pos);
        if (!there.m_60795_() && !there.m_247087_()) {
            return false;
        }
        return level.m_7731_(pos, fluidBlock, 11);
    }

    /** The block state the fluid is placed as (null when no block holds it). */
    protected BlockState fluidBlock() {
        BlockState state = new FluidState(fluidSupplier.get(), true).m_76188_();
        return state.m_60795_() ? null : state;
    }

    /** checkExtraContent (mixin target "checkExtraContent"): after emptying; nothing here. */
    public void m_142131_(Player player, Level level, ItemStack stack, BlockPos pos) {
    }
}

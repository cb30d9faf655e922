// Stand-in for the game's BucketItem (not available here): only what this project calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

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

    /**
     * use: empties the bucket at the block looked at within the player's block reach (Forge's
     * attribute, half a block more in creative; fluids do not stop the look): the fluid goes into
     * that block when it is replaceable, else beside the face looked at (emptyContents), then
     * checkExtraContent, and the hand holds the emptied bucket.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (fluidBlock() == null) {
            return InteractionResult.PASS;
        }
        double reach = player.m_21133_(ForgeMod.BLOCK_REACH.get()) + (player.m_7500_() ? 0.5 : 0.0);
        Vec3 eye = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20252_(1.0F).m_82490_(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        BlockPos pos = level.m_8055_(hit.m_82425_()).m_247087_() ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.m_82434_());
        ItemStack stack = player.m_21120_(hand);
        if (!m_142073_(player, level, pos, hit)) {
            return InteractionResult.FAIL;
        }
        m_142131_(player, level, stack, pos);
        player.m_21008_(hand, m_40699_(stack, player));
        return level.m_5776_() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /** checkExtraContent (mixin target "checkExtraContent"): after emptying; nothing here. */
    public void m_142131_(Player player, Level level, ItemStack stack, BlockPos pos) {
    }
}

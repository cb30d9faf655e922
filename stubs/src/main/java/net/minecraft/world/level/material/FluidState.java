// Stand-in for the game's FluidState (not available here): only what this project calls.
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidType;

/** The fluid in a block: its kind and amount (8 for a source block, 1 to 7 when flowing). */
public class FluidState {
    /** The state of a block that holds no fluid. */
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, false, 0);
    /** The block each fluid is placed as, told by the fluid blocks as they are made. */
    private static final Map<Fluid, Block> BLOCKS = new ConcurrentHashMap<>();

    private final Fluid type;
    private final boolean source;
    private final int amount;

    public FluidState(Fluid type, boolean source, int amount) {
        this.type = type;
        this.source = source;
        this.amount = amount;
    }

    /** A source block of the fluid. */
    public FluidState(Fluid type, boolean source) {
        this(type, source, source ? 8 : 7);
    }

    /** isEmpty */
    public boolean m_76178_() {
        return type == Fluids.EMPTY;
    }

    /** isSource */
    public boolean m_76170_() {
        return source;
    }

    /** getOwnHeight: the fluid's surface height within its block */
    public float m_76182_() {
        return amount / 9.0F;
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.tags().contains(tag) || TagData.contains(tag, type.id());
    }

    /** Stand-in: a block made to hold this fluid (Block.fluid) is the one its source is placed as. */
    public void heldIn(Block block) {
        if (source) {
            BLOCKS.putIfAbsent(type, block);
        }
    }

    /** createLegacyBlock: the block state this fluid is placed as (air when none holds it). */
    public BlockState m_76188_() {
        Block block = BLOCKS.get(type);
        return (block == null ? Blocks.f_50016_ : block).m_49966_();
    }

    /** Forge: the fluid type */
    public FluidType getFluidType() {
        return type.getFluidType();
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + (source ? ", source" : "") + "}";
    }
}

// Stand-in for the game's FluidState (not available here): only what this project calls.
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

/** The fluid in a block: its kind and amount (8 for a source block or a falling one, 1 to 7 when flowing). */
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

    /**
     * getFlow: the way the fluid runs at pos, sideways: toward each side where the same fluid
     * stands lower, by how much lower (a pool of one height is still). The stand-in spreads no
     * fluid, so only the fluid blocks placed count.
     */
    public Vec3 flow(BlockGetter level, BlockPos pos) {
        double x = 0.0;
        double z = 0.0;
        for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            FluidState next = level.m_6425_(pos.m_7918_(side[0], 0, side[1]));
            if (next.type == type) {
                float drop = m_76182_() - next.m_76182_();
                x += side[0] * drop;
                z += side[1] * drop;
            }
        }
        return new Vec3(x, 0.0, z);
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.tags().contains(tag) || TagData.contains(tag, type.id());
    }

    /**
     * Stand-in: this fluid as its block's level holds it: 0 the source itself, 1 to 7 flowing ever
     * lower (8 - level), 8 and up falling (full, not a source).
     */
    public FluidState atLevel(int level) {
        return level == 0 ? this : new FluidState(type, false, level >= 8 ? 8 : 8 - level);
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

// Stand-in for the game's FluidState (not available here): only what this project calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraftforge.fluids.FluidType;

/** The fluid in a block: its kind and amount (8 for a source block, 1 to 7 when flowing). */
public class FluidState {
    /** The state of a block that holds no fluid. */
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, false, 0);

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

    /** Forge: the fluid type */
    public FluidType getFluidType() {
        return type.getFluidType();
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + (source ? ", source" : "") + "}";
    }
}

// Stand-in for the game's BooleanOp (not available here): only what this project calls.
package net.minecraft.world.phys.shapes;

/** How two shapes combine: whether a point in the first and/or second shape is in the result. */
public interface BooleanOp {
    /** AND */
    BooleanOp f_82689_ = (first, second) -> first && second;

    /** apply */
    boolean m_82701_(boolean first, boolean second);
}

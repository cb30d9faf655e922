// Stand-in for the game's Shapes (not available here): only what this project calls.
package net.minecraft.world.phys.shapes;

import java.util.Collections;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** Shape factories and shape tests. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(Collections.emptyList());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));

    private Shapes() {
    }

    /** empty */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block: the full unit cube */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** create: a shape of one box */
    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /**
     * joinIsNotEmpty: whether combining the shapes with op leaves any volume. Overlap counts where
     * op(true, true); a shape's own volume counts where op(true, false) or op(false, true), unless
     * the other shape covers it box by box.
     */
    public static boolean m_83157_(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.m_82701_(true, true) && overlaps(first, second)) {
            return true;
        }
        if (op.m_82701_(true, false) && !covered(first, second)) {
            return true;
        }
        return op.m_82701_(false, true) && !covered(second, first);
    }

    private static boolean overlaps(VoxelShape a, VoxelShape b) {
        for (AABB x : a.m_83299_()) {
            for (AABB y : b.m_83299_()) {
                if (x.m_82381_(y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Each box of a lies inside one box of b (an empty a is covered). */
    private static boolean covered(VoxelShape a, VoxelShape b) {
        for (AABB x : a.m_83299_()) {
            boolean inside = false;
            for (AABB y : b.m_83299_()) {
                if (x.f_82288_ >= y.f_82288_ && x.f_82289_ >= y.f_82289_ && x.f_82290_ >= y.f_82290_
                        && x.f_82291_ <= y.f_82291_ && x.f_82292_ <= y.f_82292_ && x.f_82293_ <= y.f_82293_) {
                    inside = true;
                    break;
                }
            }
            if (!inside) {
                return false;
            }
        }
        return true;
    }
}

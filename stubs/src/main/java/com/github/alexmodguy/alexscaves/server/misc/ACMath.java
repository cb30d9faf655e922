// Stand-in for the caves mod's ACMath (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ACMath {

    /** sqrt(3) / 2, the sine of 60 degrees. */
    public static final float HALF_SQRT_3 = (float) (Math.sqrt(3.0) / 2.0);

    /** Smooth minimum of a and b; k is the width of the blend. */
    public static float smin(float a, float b, float k) {
        float h = Math.max(k - Math.abs(a - b), 0.0F) / k;
        return Math.min(a, b) - h * h * k * 0.25F;
    }

    /**
     * Walks down from the given position to the first block that is not air and returns the point
     * on top of it (same x and z). Stops at the level's bottom.
     */
    public static Vec3 getGroundBelowPosition(Level level, Vec3 in) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        pos.m_122178_(Mth.m_14107_(in.f_82479_), Mth.m_14107_(in.f_82480_), Mth.m_14107_(in.f_82481_));
        while (pos.m_123342_() > level.m_141937_() && level.m_8055_(pos).m_60795_()) {
            pos.m_122184_(0, -1, 0);
        }
        return new Vec3(in.f_82479_, pos.m_123342_() + 1, in.f_82481_);
    }
}

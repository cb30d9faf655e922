// Stand-in for the game's Axis (not available here): only what this project calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving real quaternions. */
@FunctionalInterface
public interface Axis {
    /** XN */
    Axis f_252495_ = angle -> new Quaternionf().rotationX(-angle);
    /** XP */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** YN */
    Axis f_252392_ = angle -> new Quaternionf().rotationY(-angle);
    /** YP */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** ZN */
    Axis f_252393_ = angle -> new Quaternionf().rotationZ(-angle);
    /** ZP */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** rotation, angle in radians */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}

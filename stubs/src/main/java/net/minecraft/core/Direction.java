// Stand-in for the game's Direction (not available here): only what this project calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** The six block faces, with their unit steps. */
public enum Direction {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    // Horizontal directions in yaw order: yaw 0 faces south, 90 west, 180 north, 270 east.
    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int yawIndex;

    Direction(int stepX, int stepY, int stepZ, int yawIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.yawIndex = yawIndex;
    }

    /** fromYRot: the horizontal direction nearest to a yaw in degrees */
    public static Direction m_122364_(double yRot) {
        return BY_YAW[Mth.m_14107_(yRot / 90.0D + 0.5D) & 3];
    }

    /** toYRot: the yaw in degrees a horizontal direction faces (0 for up and down) */
    public float m_122435_() {
        return yawIndex < 0 ? 0.0F : (float) (yawIndex * 90);
    }

    /** getAxis */
    public Axis m_122434_() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    int stepX() {
        return stepX;
    }

    int stepY() {
        return stepY;
    }

    int stepZ() {
        return stepZ;
    }

    /** The three axes. */
    public enum Axis {
        X, Y, Z
    }
}

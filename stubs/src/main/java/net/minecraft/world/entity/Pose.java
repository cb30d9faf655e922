// Stand-in for the game's Pose (not available here): only what this project calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SWIMMING,
    CROUCHING,
    LONG_JUMPING,
    CROAKING,
    USING_TONGUE
}

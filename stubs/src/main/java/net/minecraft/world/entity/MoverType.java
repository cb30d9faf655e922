// Stand-in for the game's MoverType (not available here): only what this project calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}

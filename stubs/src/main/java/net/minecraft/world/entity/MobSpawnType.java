// Stand-in for the game's MobSpawnType (not available here): only what this project calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    MOB_SUMMONED
}

// Stand-in for the game's SpawnGroupData (not available here): only what this project calls.
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawn group. */
public interface SpawnGroupData {
}

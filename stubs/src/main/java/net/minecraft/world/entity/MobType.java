// Stand-in for the game's MobType (not available here): only what this project calls.
package net.minecraft.world.entity;

public class MobType {
}

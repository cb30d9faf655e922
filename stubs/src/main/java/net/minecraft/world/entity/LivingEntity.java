// Stand-in for the game's LivingEntity (not available here): only what this project calls.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}

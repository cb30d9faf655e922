// Stand-in for the game's Mob (not available here): only what this project calls.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
}

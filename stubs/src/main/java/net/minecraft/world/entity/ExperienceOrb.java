// Stand-in for the game's ExperienceOrb (not available here): only what this project calls.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}

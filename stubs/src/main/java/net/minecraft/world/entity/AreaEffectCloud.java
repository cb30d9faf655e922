// Stand-in for the game's AreaEffectCloud (not available here): only what this project calls.
package net.minecraft.world.entity;

public class AreaEffectCloud extends Entity {
}

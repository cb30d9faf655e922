// Stand-in for the game's Boat (not available here): only what this project calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public class Boat extends Entity {
}

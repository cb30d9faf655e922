// Stand-in for the game's FallingBlockEntity (not available here): only what this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class FallingBlockEntity extends Entity {
}

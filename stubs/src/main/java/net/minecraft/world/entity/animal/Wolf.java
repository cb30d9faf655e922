// Stand-in for the game's Wolf (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;

public class Wolf extends TamableAnimal {
}

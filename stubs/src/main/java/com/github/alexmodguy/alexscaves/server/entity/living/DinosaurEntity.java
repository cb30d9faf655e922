// Stand-in for the caves mod's DinosaurEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.TamableAnimal;

public class DinosaurEntity extends TamableAnimal {
}

// Stand-in for the caves mod's RaycatEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.TamableAnimal;

public class RaycatEntity extends TamableAnimal {
}

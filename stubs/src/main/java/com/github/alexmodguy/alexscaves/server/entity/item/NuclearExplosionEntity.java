// Stand-in for the caves mod's NuclearExplosionEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.Entity;

public class NuclearExplosionEntity extends Entity {
}

// Stand-in for the caves mod's MagneticWeaponEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.Entity;

public class MagneticWeaponEntity extends Entity {
}

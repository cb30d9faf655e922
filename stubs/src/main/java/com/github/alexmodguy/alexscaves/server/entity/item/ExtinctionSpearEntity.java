// Stand-in for the caves mod's ExtinctionSpearEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.projectile.AbstractArrow;

public class ExtinctionSpearEntity extends AbstractArrow {
}

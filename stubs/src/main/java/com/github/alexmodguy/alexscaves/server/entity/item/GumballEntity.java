// Stand-in for the caves mod's GumballEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.projectile.Projectile;

public class GumballEntity extends Projectile {
}

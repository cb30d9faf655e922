// Stand-in for the caves mod's GammaroachEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.PathfinderMob;

public class GammaroachEntity extends PathfinderMob {
}

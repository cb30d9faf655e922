// Stand-in for the caves mod's TripodfishEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.PathfinderMob;

public class TripodfishEntity extends PathfinderMob {
}

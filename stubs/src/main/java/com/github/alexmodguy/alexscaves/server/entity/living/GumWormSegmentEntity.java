// Stand-in for the caves mod's GumWormSegmentEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.Entity;

public class GumWormSegmentEntity extends Entity {
}

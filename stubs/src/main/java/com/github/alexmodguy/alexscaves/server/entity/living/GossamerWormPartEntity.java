// Stand-in for the caves mod's GossamerWormPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraftforge.entity.PartEntity;

public class GossamerWormPartEntity extends PartEntity<GossamerWormEntity> {
}

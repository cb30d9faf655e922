// Stand-in for the caves mod's HeartOfIronBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.RotatedPillarBlock;

/** A pillar of iron; its axis property comes from the pillar base class. */
public class HeartOfIronBlock extends RotatedPillarBlock {

    public HeartOfIronBlock() {
    }
}

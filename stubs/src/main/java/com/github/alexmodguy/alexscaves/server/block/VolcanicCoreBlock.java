// Stand-in for the caves mod's VolcanicCoreBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.Block;

public class VolcanicCoreBlock extends Block {

    public VolcanicCoreBlock() {
    }
}

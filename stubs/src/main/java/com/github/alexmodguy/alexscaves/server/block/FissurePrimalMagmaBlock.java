// Stand-in for the caves mod's FissurePrimalMagmaBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Primal magma left in a fissure; REGEN_HEIGHT counts the blocks to refill above it. */
public class FissurePrimalMagmaBlock extends Block {

    public static final IntegerProperty REGEN_HEIGHT = IntegerProperty.m_61631_("regen_height", 0, 4);

    public FissurePrimalMagmaBlock() {
        property(REGEN_HEIGHT, 0);
        lightLevel(15);
    }
}

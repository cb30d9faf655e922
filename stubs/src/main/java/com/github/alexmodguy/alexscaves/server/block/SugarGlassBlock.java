// Stand-in for the caves mod's SugarGlassBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.Block;

public class SugarGlassBlock extends Block {
}

// Stand-in for the caves mod's SugarGlassBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Brittle candy glass: shatters when something falls onto it from more than a block up. */
public class SugarGlassBlock extends Block {

    public SugarGlassBlock() {
        strength(0.3F, 0.3F);
    }

    /** fallOn (mixin target "fallOn"): the usual landing, then the glass shatters under a fall of over a block. */
    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        super.m_142072_(level, state, pos, entity, fallDistance);
        if (!level.f_46443_ && fallDistance > 1.0F) {
            level.m_46961_(pos, false);
        }
    }
}

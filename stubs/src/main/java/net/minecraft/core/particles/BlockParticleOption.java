// Stand-in for the game's BlockParticleOption (not available here): only what this project calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Options of a particle showing a block. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    @Override
    public String toString() {
        return "BlockParticleOption{" + state + "}";
    }
}

// Stand-in for the game's BlockModelShaper (not available here): only what this project calls.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

/** Block models by state; here only the particle sprite, one per state, named by the block's id. */
public class BlockModelShaper {
    private final Map<BlockState, TextureAtlasSprite> particleIcons = new ConcurrentHashMap<>();

    /** getParticleIcon */
    public TextureAtlasSprite m_110882_(BlockState state) {
        return particleIcons.computeIfAbsent(state, s -> new TextureAtlasSprite(s.m_60734_().getId()));
    }
}

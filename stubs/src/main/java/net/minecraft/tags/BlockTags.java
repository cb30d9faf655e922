// Stand-in for the game's BlockTags (not available here): only what this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tag keys of the game. */
public final class BlockTags {
    /** ANVIL */
    public static final TagKey<Block> f_13033_ = create("anvil");
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** ICE */
    public static final TagKey<Block> f_13047_ = create("ice");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }
}

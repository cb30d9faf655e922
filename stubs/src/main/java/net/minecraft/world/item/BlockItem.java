// Stand-in for the game's BlockItem (not available here): only what this project calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a block; registers itself in Item.BY_BLOCK (Block.m_5456_ then returns it). */
public class BlockItem extends Item {

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }
}

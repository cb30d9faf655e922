// Stand-in for the game's ItemLike (not available here): only what this project calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items themselves, blocks through their block item). */
public interface ItemLike {

    /** asItem */
    Item m_5456_();
}

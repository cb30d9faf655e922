// Stand-in for the game's Container (not available here): only what this project calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots (an inventory, a chest...). */
public interface Container {

    /** getContainerSize */
    int m_6643_();

    /** getItem (ItemStack.EMPTY for an empty slot) */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);
}

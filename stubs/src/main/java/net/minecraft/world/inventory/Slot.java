// Stand-in for the game's Slot (not available here): only what this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one slot of a container. */
public class Slot {

    /** container */
    public final Container f_40218_;

    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
    }

    /** getContainerSlot: the slot's index in its container. */
    public int m_150661_() {
        return slot;
    }

    /** isActive (mixin target "isActive"): whether the slot is shown and usable. */
    public boolean m_6659_() {
        return true;
    }
}

// Stand-in for the game's AbstractContainerMenu (not available here): only what this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** An open screen's slots and the stack carried on the cursor. */
public abstract class AbstractContainerMenu {

    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();

    /** containerId */
    public final int f_38840_;

    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** getCarried: the stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

}

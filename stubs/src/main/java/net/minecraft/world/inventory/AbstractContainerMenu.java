// Stand-in for the game's AbstractContainerMenu (not available here): only what this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;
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

    /**
     * The game's clicked with the left button, a plain click (PICKUP): with nothing on the cursor
     * the slot's stack is taken onto it; carrying a stack, the click puts it into the slot, onto the
     * same item as far as the stack size allows, else in exchange for what the slot holds.
     */
    public void clicked(int slotId, Player player) {
        Slot slot = f_38839_.get(slotId);
        ItemStack there = slot.m_7993_();
        if (carried.m_41619_()) {
            carried = there;
            slot.m_5852_(ItemStack.f_41583_);
        } else if (!there.m_41619_() && ItemStack.m_41656_(there, carried)
                && Objects.equals(there.m_41783_(), carried.m_41783_())) {
            int moved = Math.min(there.m_41741_() - there.m_41613_(), carried.m_41613_());
            there.m_41764_(there.m_41613_() + moved);
            carried.m_41774_(moved);
        } else {
            slot.m_5852_(carried);
            carried = there;
        }
    }

    /** The game's removed: the menu is closed; the stack on the cursor goes back into the inventory. */
    public void removed(Player player) {
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }
}

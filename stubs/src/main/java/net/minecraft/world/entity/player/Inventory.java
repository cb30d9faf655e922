// Stand-in for the game's Inventory (not available here): only what this project calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (0-8 the hotbar), 4 armor slots, 1 offhand slot, numbered
 * 0-35, 36-39 and 40 as in the game.
 */
public class Inventory implements Container {
    /** items, armor, offhand */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** selected: the hotbar slot in hand. */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return this.f_35974_.get(this.f_35977_);
    }

    /** getContainerSize */
    @Override
    public int m_6643_() {
        return this.f_35974_.size() + this.f_35975_.size() + this.f_35976_.size();
    }

    /** getItem */
    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = this.listOf(slot);
        return list == null ? ItemStack.f_41583_ : list.get(this.indexIn(slot));
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = this.listOf(slot);
        if (list != null) {
            list.set(this.indexIn(slot), stack);
        }
    }

    private List<ItemStack> listOf(int slot) {
        if (slot < 0) {
            return null;
        }
        if (slot < 36) {
            return this.f_35974_;
        }
        if (slot < 40) {
            return this.f_35975_;
        }
        return slot == 40 ? this.f_35976_ : null;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    /**
     * add: fills stacks of the same item first, then empty main slots; what fits is taken out of
     * the given stack. True when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack there = this.f_35974_.get(i);
            if (!there.m_41619_() && ItemStack.m_41728_(there, stack)) {
                int room = there.m_41741_() - there.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    there.m_41764_(there.m_41613_() + moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                this.f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /** placeItemBackInInventory: adds it, and drops what does not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        this.m_36054_(stack);
        if (!stack.m_41619_() && !this.f_35978_.m_9236_().m_5776_()) {
            this.f_35978_.m_36176_(stack.m_41777_(), false);
            stack.m_41764_(0);
        }
    }
}

// Stand-in for the game's ItemUtils (not available here): only what this project calls.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ItemUtils {

    private ItemUtils() {
    }

    /**
     * createFilledResult: what the hand holds after filling one of emptyStack into filledStack
     * (a bucket with a fish...). Outside creative one empty is used up; the filled stack goes to
     * the hand when nothing is left, else to the inventory (dropped when full). In creative with
     * preventDuplicates, the filled stack is only added when the inventory lacks it.
     */
    public static ItemStack m_41817_(ItemStack emptyStack, Player player, ItemStack filledStack, boolean preventDuplicates) {
        boolean creative = player.m_150110_().f_35937_;
        if (preventDuplicates && creative) {
            if (!contains(player.m_150109_(), filledStack)) {
                player.m_150109_().m_36054_(filledStack);
            }
            return emptyStack;
        }
        if (!creative) {
            emptyStack.m_41774_(1);
        }
        if (emptyStack.m_41619_()) {
            return filledStack;
        }
        if (!player.m_150109_().m_36054_(filledStack)) {
            player.m_36176_(filledStack, false);
        }
        return emptyStack;
    }

    private static boolean contains(Inventory inventory, ItemStack stack) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack held = inventory.m_8020_(i);
            if (!held.m_41619_() && ItemStack.m_41656_(held, stack) && Objects.equals(held.m_41783_(), stack.m_41783_())) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the game's ChestMenu (not available here): only what this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A container's screen: the container's slots, then the player's inventory slots. */
public class ChestMenu extends AbstractContainerMenu {

    public ChestMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        for (int i = 0; i < container.m_6643_(); i++) {
            m_38897_(new Slot(container, i, 0, 0));
        }
        for (int i = 0; i < playerInventory.m_6643_(); i++) {
            m_38897_(new Slot(playerInventory, i, 0, 0));
        }
    }
}

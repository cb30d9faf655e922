// Stand-in for the game's ChestMenu (not available here): only what this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * A chest's menu: the chest's slots first, then the player's, as the game lays them out (its
 * inventory rows, slots 9-35, then its hotbar, slots 0-8).
 */
public class ChestMenu extends AbstractContainerMenu {

    public ChestMenu(int containerId, Inventory inventory, Container chest) {
        super(containerId);
        for (int i = 0; i < chest.m_6643_(); i++) {
            m_38897_(new Slot(chest, i, 0, 0));
        }
        for (int i = 9; i < 36; i++) {
            m_38897_(new Slot(inventory, i, 0, 0));
        }
        for (int i = 0; i < 9; i++) {
            m_38897_(new Slot(inventory, i, 0, 0));
        }
    }
}

// Stand-in for the game's MenuProvider (not available here): only what this project calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** What a menu is opened on (a chest...): it makes the menu. */
public interface MenuProvider {

    /** The game's createMenu: the menu numbered containerId, for the player and its inventory. */
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}

// Stand-in for the game's InventoryScreen (not available here): only what this project calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}

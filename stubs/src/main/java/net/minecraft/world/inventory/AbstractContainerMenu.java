// Stand-in for the game's AbstractContainerMenu (not available here): only what this project calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}

// Stand-in for the game's ItemStack (not available here): only what this project calls.
package net.minecraft.world.item;

public class ItemStack {
}

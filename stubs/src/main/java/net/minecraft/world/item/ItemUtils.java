// Stand-in for the game's ItemUtils (not available here): only what this project calls.
package net.minecraft.world.item;

public class ItemUtils {
}

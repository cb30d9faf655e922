// Stand-in for the game's Enchantments (not available here): only what this project calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}

// Stand-in for the game's EnchantmentHelper (not available here): only what this project calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}

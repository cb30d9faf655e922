// Stand-in for the caves mod's ACEnchantmentRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.enchantment;

public class ACEnchantmentRegistry {
}

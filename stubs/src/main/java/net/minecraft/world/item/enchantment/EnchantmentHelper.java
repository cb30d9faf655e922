// Stand-in for the game's EnchantmentHelper (not available here): only what this project calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {

    private EnchantmentHelper() {
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return stack.getEnchantmentLevel(enchantment);
    }

    /** getEnchantmentLevel: the highest level on the entity's items in the enchantment's slots. */
    public static int m_44836_(Enchantment enchantment, LivingEntity entity) {
        int best = 0;
        for (EquipmentSlot slot : enchantment.slots()) {
            best = Math.max(best, entity.m_6844_(slot).getEnchantmentLevel(enchantment));
        }
        return best;
    }

    /** getDamageBonus: the sum of the stack's enchantments' bonuses against the mob type. */
    public static float m_44833_(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : stack.getAllEnchantments().entrySet()) {
            bonus += e.getKey().m_7335_(e.getValue(), mobType);
        }
        return bonus;
    }
}

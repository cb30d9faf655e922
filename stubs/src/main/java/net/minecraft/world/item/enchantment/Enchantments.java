// Stand-in for the game's Enchantments (not available here): only what this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** The game's enchantments the code names; each is registered in ForgeRegistries.ENCHANTMENTS. */
public class Enchantments {

    /** KNOCKBACK */
    public static final Enchantment f_44980_ = register("knockback", new Enchantment(EquipmentSlot.MAINHAND));
    /** FIRE_ASPECT */
    public static final Enchantment f_44981_ = register("fire_aspect", new Enchantment(EquipmentSlot.MAINHAND));

    private Enchantments() {
    }

    private static Enchantment register(String path, Enchantment enchantment) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", path), enchantment);
        return enchantment;
    }
}

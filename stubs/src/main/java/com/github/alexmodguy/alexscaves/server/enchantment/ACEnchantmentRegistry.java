// Stand-in for the caves mod's ACEnchantmentRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.enchantment;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's enchantments, "alexscaves:<lower_snake>"; made and registered from the start. */
public class ACEnchantmentRegistry {

    /** Dreadbow: fires at once. */
    public static final RegistryObject<Enchantment> RELENTLESS_DARKNESS = register("relentless_darkness", EquipmentSlot.MAINHAND);
    /** Dreadbow: shorter draw per level. */
    public static final RegistryObject<Enchantment> DARK_NOCK = register("dark_nock", EquipmentSlot.MAINHAND);
    /** Raygun: rays pass through blocks. */
    public static final RegistryObject<Enchantment> X_RAY = register("x_ray", EquipmentSlot.MAINHAND);

    private static RegistryObject<Enchantment> register(String name, EquipmentSlot... slots) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        Enchantment enchantment = new CaveEnchantment(slots);
        ForgeRegistries.ENCHANTMENTS.register(id, enchantment);
        return RegistryObject.of(id, () -> enchantment);
    }

    /** A plain enchantment; the items read its level. */
    private static class CaveEnchantment extends Enchantment {
        CaveEnchantment(EquipmentSlot... slots) {
            super(slots);
        }
    }
}

// Stand-in for Forge's ForgeRegistries (not available here): only what this project calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The registries the project reads. Values get in through {@link IForgeRegistry#register}
 * (a DeferredRegister does it when the RegisterEvent for the registry is posted).
 */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(new ResourceLocation("minecraft", "attribute"));
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"));
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>(new ResourceLocation("minecraft", "enchantment"));
    public static final IForgeRegistry<Potion> POTIONS = new ForgeRegistry<>(new ResourceLocation("minecraft", "potion"));

    private ForgeRegistries() {
    }
}

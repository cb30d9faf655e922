// Stand-in for the caves mod's ACItemRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import java.util.Locale;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's items, "alexscaves:<lower_snake>"; made and registered from the start. */
public class ACItemRegistry {

    public static final RegistryObject<Item> AMBER_CURIOSITY = plain("amber_curiosity");
    public static final RegistryObject<Item> TECTONIC_SHARD = plain("tectonic_shard");
    public static final RegistryObject<Item> DINOSAUR_NUGGET = register("dinosaur_nugget", () -> new Item(new Item.Properties().m_41489_(new FoodProperties(2, false))));
    public static final RegistryObject<Item> SERENE_SALAD = register("serene_salad", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TRILOCARIS_TAIL = plain("trilocaris_tail");
    /**
     * This is a plain item here with no food properties, while the caves mod's cooked tail, like
     * its caramel apple, can be eaten.
     */
    public static final RegistryObject<Item> COOKED_TRILOCARIS_TAIL = plain("cooked_trilocaris_tail");
    /** Food: 2 nutrition, as the nugget. */
    public static final RegistryObject<Item> RADGILL = register("radgill", () -> new Item(new Item.Properties().m_41489_(new FoodProperties(2, false))));
    public static final RegistryObject<Item> COOKED_RADGILL = register("cooked_radgill", () -> new Item(new Item.Properties().m_41489_(new FoodProperties(2, false))));
    public static final RegistryObject<Item> RADIANT_ESSENCE = plain("radiant_essence");
    public static final RegistryObject<Item> LICOWITCH_RADIANT_ESSENCE = plain("licowitch_radiant_essence");
    public static final RegistryObject<Item> CARAMEL_APPLE = plain("caramel_apple");
    /** Food: 2 nutrition. */
    public static final RegistryObject<Item> GINGERBREAD_CRUMBS = register("gingerbread_crumbs", () -> new Item(new Item.Properties().m_41489_(new FoodProperties(2, false))));
    public static final RegistryObject<Item> JELLY_BEAN = plain("jelly_bean");
    /**
     * Only a stack limit of 16 is set here and using it does nothing, while the caves mod's ink
     * bomb is thrown.
     */
    public static final RegistryObject<Item> INK_BOMB = register("ink_bomb", () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> ORTHOLANCE = register("ortholance", () -> new Item(new Item.Properties().m_41503_(250)));
    public static final RegistryObject<Item> EXTINCTION_SPEAR = register("extinction_spear", () -> new Item(new Item.Properties().m_41503_(1000)));
    public static final RegistryObject<Item> CANDY_CANE_HOOK = register("candy_cane_hook", () -> new CandyCaneHookItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SUGAR_STAFF = register("sugar_staff", () -> new Item(new Item.Properties().m_41503_(250)));
    public static final RegistryObject<Item> GALENA_GAUNTLET = register("galena_gauntlet", () -> new GalenaGauntletItem(new Item.Properties().m_41503_(1000)));
    public static final RegistryObject<Item> RAYGUN = register("raygun", () -> new RaygunItem(new Item.Properties().m_41503_(1000)));
    public static final RegistryObject<Item> DREADBOW = register("dreadbow", () -> new DreadbowItem(new Item.Properties().m_41503_(500)));
    public static final RegistryObject<Item> RESISTOR_SHIELD = register("resistor_shield", () -> new ResistorShieldItem(new Item.Properties().m_41503_(500)));
    public static final RegistryObject<Item> TOTEM_OF_POSSESSION = register("totem_of_possession", () -> new TotemOfPossessionItem(new Item.Properties().m_41503_(100)));

    public static final RegistryObject<Item> ACID_BUCKET = register("acid_bucket",
            () -> new BucketItem(ACFluidRegistry.ACID_FLUID_SOURCE, bucket()));
    public static final RegistryObject<Item> PURPLE_SODA_BUCKET = register("purple_soda_bucket",
            () -> new BucketItem(ACFluidRegistry.PURPLE_SODA_FLUID_SOURCE, bucket()));
    public static final RegistryObject<Item> RADGILL_BUCKET = register("radgill_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.RADGILL, ACFluidRegistry.ACID_FLUID_SOURCE, bucket()));
    public static final RegistryObject<Item> TRILOCARIS_BUCKET = register("trilocaris_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.TRILOCARIS, () -> Fluids.WATER, bucket()));
    public static final RegistryObject<Item> LANTERNFISH_BUCKET = register("lanternfish_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.LANTERNFISH, () -> Fluids.WATER, bucket()));
    public static final RegistryObject<Item> SEA_PIG_BUCKET = register("sea_pig_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.SEA_PIG, () -> Fluids.WATER, bucket()));
    public static final RegistryObject<Item> TRIPODFISH_BUCKET = register("tripodfish_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.TRIPODFISH, () -> Fluids.WATER, bucket()));
    public static final RegistryObject<Item> GOSSAMER_WORM_BUCKET = register("gossamer_worm_bucket",
            () -> new ModFishBucketItem(ACEntityRegistry.GOSSAMER_WORM, () -> Fluids.WATER, bucket()));
    public static final RegistryObject<Item> SWEETISH_FISH_RED_BUCKET = sweetishFishBucket(GummyColors.RED);
    public static final RegistryObject<Item> SWEETISH_FISH_GREEN_BUCKET = sweetishFishBucket(GummyColors.GREEN);
    public static final RegistryObject<Item> SWEETISH_FISH_YELLOW_BUCKET = sweetishFishBucket(GummyColors.YELLOW);
    public static final RegistryObject<Item> SWEETISH_FISH_BLUE_BUCKET = sweetishFishBucket(GummyColors.BLUE);
    public static final RegistryObject<Item> SWEETISH_FISH_PINK_BUCKET = sweetishFishBucket(GummyColors.PINK);

    private static Item.Properties bucket() {
        return new Item.Properties().m_41487_(1).m_41495_(Items.f_42446_);
    }

    private static RegistryObject<Item> sweetishFishBucket(GummyColors color) {
        String name = "sweetish_fish_" + color.name().toLowerCase(java.util.Locale.ROOT) + "_bucket";
        return register(name, () -> new SweetishFishBucketItem(color, bucket()));
    }

    private static RegistryObject<Item> plain(String name) {
        return register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Calls the factory at once, when the class is first loaded, so the returned object always
     * hands back that one instance; the caves mod builds its items through a deferred register,
     * only when the item registry is filled.
     */
    private static RegistryObject<Item> register(String name, Supplier<? extends Item> factory) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        Item item = factory.get();
        ForgeRegistries.ITEMS.register(id, item);
        return RegistryObject.of(id, () -> item);
    }
}

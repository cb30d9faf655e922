// Stand-in for the caves mod's ACBlockRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import java.util.function.Supplier;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's blocks, "alexscaves:<lower_snake>", each with its block item; made and registered from the start. */
public class ACBlockRegistry {

    public static final RegistryObject<Block> AZURE_MAGNET = register("azure_magnet", () -> new Block().tags(ACTagRegistry.MAGNETIC_BLOCKS));
    public static final RegistryObject<Block> SCARLET_MAGNET = register("scarlet_magnet", () -> new Block().tags(ACTagRegistry.MAGNETIC_BLOCKS));
    public static final RegistryObject<Block> HEART_OF_IRON = register("heart_of_iron", HeartOfIronBlock::new);
    public static final RegistryObject<Block> BIOLUMINESCENT_TORCH = register("bioluminescent_torch",
            () -> new Block().noCollision().lightLevel(14).tags(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES));
    public static final RegistryObject<Block> BIOLUMINESCENT_WALL_TORCH = register("bioluminescent_wall_torch",
            () -> new Block().noCollision().lightLevel(14).tags(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES));
    public static final RegistryObject<Block> MUCK = register("muck", MuckBlock::new);
    public static final RegistryObject<Block> WASTE_DRUM = register("waste_drum", Block::new);
    public static final RegistryObject<Block> NUCLEAR_BOMB = register("nuclear_bomb", Block::new);
    public static final RegistryObject<Block> CURLY_FERN = register("curly_fern", DoublePlantBlock::new);
    public static final RegistryObject<Block> FIDDLEHEAD = register("fiddlehead", () -> new Block().noCollision().replaceable());
    public static final RegistryObject<Block> FISSURE_PRIMAL_MAGMA = register("fissure_primal_magma", FissurePrimalMagmaBlock::new);
    public static final RegistryObject<Block> VOLCANIC_CORE = register("volcanic_core", VolcanicCoreBlock::new);
    public static final RegistryObject<Block> CARMINE_FROGLIGHT = register("carmine_froglight", () -> new Block().lightLevel(15));
    public static final RegistryObject<Block> CANDY_CANE = register("candy_cane", Block::new);
    public static final RegistryObject<Block> SUGAR_GLASS = register("sugar_glass", SugarGlassBlock::new);
    public static final RegistryObject<Block> LICOROOT = register("licoroot", () -> new Block().noCollision());
    public static final RegistryObject<Block> GOBTHUMPER = register("gobthumper", Block::new);
    /** A source block of acid (it does nothing to what is in it). */
    public static final RegistryObject<Block> ACID = register("acid",
            () -> new Block().fluid(new FluidState(ACFluidRegistry.ACID_FLUID_SOURCE.get(), true)));
    public static final RegistryObject<Block> PURPLE_SODA = register("purple_soda",
            () -> new Block().fluid(new FluidState(ACFluidRegistry.PURPLE_SODA_FLUID_SOURCE.get(), true)));

    /**
     * Unlike the caves mod, which registers its blocks and block items through deferred registers
     * during the registry event, this builds each block as soon as the class loads and registers
     * only the block item; the block itself goes into no block registry here.
     */
    private static RegistryObject<Block> register(String name, Supplier<? extends Block> factory) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        Block block = factory.get().id(id);
        ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
        return RegistryObject.of(id, () -> block);
    }
}

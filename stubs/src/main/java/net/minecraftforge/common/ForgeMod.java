// Stand-in for Forge's ForgeMod (not available here): only what this project calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own registered attributes and fluid types. */
public class ForgeMod {
    /** Added to the entity's step height. */
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION =
            attribute("step_height_addition", new RangedAttribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));
    /** How far a player reaches blocks. */
    public static final RegistryObject<Attribute> BLOCK_REACH =
            attribute("block_reach", new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));

    /** The fluid type of "no fluid". */
    public static final RegistryObject<FluidType> EMPTY_TYPE =
            RegistryObject.of(new ResourceLocation("minecraft", "empty"), () -> new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air")));
    public static final RegistryObject<FluidType> WATER_TYPE =
            RegistryObject.of(new ResourceLocation("minecraft", "water"), () -> new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water")));

    private ForgeMod() {
    }

    private static RegistryObject<Attribute> attribute(String name, Attribute attribute) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, attribute);
        return RegistryObject.of(id, () -> attribute);
    }
}

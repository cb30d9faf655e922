// Stand-in for the caves mod's ACFluidRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block.fluid;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's fluid types, "alexscaves:<lower_snake>"; registered from the start. */
public class ACFluidRegistry {

    public static final RegistryObject<FluidType> ACID_FLUID_TYPE = fluidType("acid");
    public static final RegistryObject<FluidType> PURPLE_SODA_FLUID_TYPE = fluidType("purple_soda");

    /** The fluids the caves mod's buckets hold. */
    public static final RegistryObject<Fluid> ACID_FLUID_SOURCE = fluid("acid", ACID_FLUID_TYPE);
    public static final RegistryObject<Fluid> PURPLE_SODA_FLUID_SOURCE = fluid("purple_soda", PURPLE_SODA_FLUID_TYPE);

    private static RegistryObject<FluidType> fluidType(String name) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        return RegistryObject.of(id, () -> new FluidType(FluidType.Properties.create()
                .descriptionId("fluid_type." + AlexsCaves.MODID + "." + name)));
    }

    private static RegistryObject<Fluid> fluid(String name, RegistryObject<FluidType> type) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        return RegistryObject.of(id, () -> new Fluid(id, type));
    }
}

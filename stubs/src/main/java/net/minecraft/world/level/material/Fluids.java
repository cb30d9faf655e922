// Stand-in for the game's Fluids (not available here): only what this project calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraftforge.common.ForgeMod;

/** The game's fluids the stand-in blocks hold. */
public final class Fluids {
    /** EMPTY */
    public static final Fluid EMPTY = new Fluid(new ResourceLocation("empty"), ForgeMod.EMPTY_TYPE::get);
    /** WATER */
    public static final Fluid WATER = new Fluid(new ResourceLocation("water"), ForgeMod.WATER_TYPE::get, FluidTags.f_13131_);

    private Fluids() {
    }
}

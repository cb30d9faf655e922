// Stand-in for the game's Fluid (not available here): only what this project calls.
package net.minecraft.world.level.material;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

/** A kind of fluid: its id, its Forge fluid type and the tags it carries. */
public class Fluid {
    private final ResourceLocation id;
    private final Supplier<FluidType> fluidType;
    private final Set<TagKey<Fluid>> tags;

    /** A fluid without id or tags, of the empty fluid type (mods' fluids override getFluidType). */
    public Fluid() {
        this(null, ForgeMod.EMPTY_TYPE::get);
    }

    /** Stand-in constructor: the fluid's id, its fluid type and the tags it is in. */
    @SafeVarargs
    public Fluid(ResourceLocation id, Supplier<FluidType> fluidType, TagKey<Fluid>... tags) {
        this.id = id;
        this.fluidType = fluidType;
        this.tags = Set.of(tags);
    }

    /** Forge: the fluid type (how entities in it behave) */
    public FluidType getFluidType() {
        return fluidType.get();
    }

    ResourceLocation id() {
        return id;
    }

    Set<TagKey<Fluid>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return id != null ? id.toString() : getClass().getSimpleName();
    }
}

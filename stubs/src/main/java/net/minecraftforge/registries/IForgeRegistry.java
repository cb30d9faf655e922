// Stand-in for Forge's IForgeRegistry (not available here): only what this project calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** A registry of values by name. */
public interface IForgeRegistry<V> {
    /** The registry's own name, e.g. minecraft:entity_type. */
    ResourceLocation getRegistryName();

    /** Adds a value under a name; a name can be taken once. */
    void register(ResourceLocation key, V value);

    /** The name a value was registered under, or null. */
    ResourceLocation getKey(V value);

    /** The value registered under a name, or null. */
    V getValue(ResourceLocation key);
}

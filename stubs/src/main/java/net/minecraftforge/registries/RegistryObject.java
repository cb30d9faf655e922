// Stand-in for Forge's RegistryObject (not available here): only what this project calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A named handle on a registered value; empty until its registry has been filled. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private Supplier<? extends T> factory;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Stand-in only: a handle on a value that counts as registered from the start (the loaded
     * mods' registries in the host). The value is made on the first get().
     */
    public static <T> RegistryObject<T> of(ResourceLocation id, Supplier<? extends T> factory) {
        RegistryObject<T> object = new RegistryObject<>(id);
        object.factory = factory;
        return object;
    }

    @Override
    public synchronized T get() {
        if (value == null && factory != null) {
            value = factory.get();
            factory = null;
        }
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** True once the value is there (always for a handle made with of()). */
    public synchronized boolean isPresent() {
        return value != null || factory != null;
    }

    /** Called when the registry event stores the value. */
    synchronized void updateValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}

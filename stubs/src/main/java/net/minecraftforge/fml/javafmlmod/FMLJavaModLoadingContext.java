// Stand-in for Forge's FMLJavaModLoadingContext (not available here): only what this project calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The loading context of the mod being constructed. The host makes one with the mod bus it
 * created before it constructs the mod class; {@link #get()} then returns it.
 */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
        current = this;
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) {
            throw new IllegalStateException("No mod is being loaded: the host has not made a FMLJavaModLoadingContext");
        }
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}

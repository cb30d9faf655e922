// Stand-in for Forge's FMLCommonSetupEvent (not available here): only what this project calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once the registries are filled. */
public class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }

    /** The stand-in loads on one thread, so the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

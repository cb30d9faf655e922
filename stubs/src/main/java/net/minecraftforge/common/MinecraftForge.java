// Stand-in for Forge's MinecraftForge (not available here): only what this project calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game-time bus (ticks, living events, rendering...). Lifecycle events go on the mod bus. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}

// Stand-in for Forge's ServerLifecycleHooks (not available here): only what this project calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null before one starts. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by a starting server (MinecraftServer's constructor). */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }
}

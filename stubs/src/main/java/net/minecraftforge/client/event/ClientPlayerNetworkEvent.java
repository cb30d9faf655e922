// Stand-in for Forge's ClientPlayerNetworkEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut {
    }
}

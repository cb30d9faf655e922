// Stand-in for Forge's TickEvent (not available here): only what this project calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public static class ClientTickEvent {
    }
    public enum Phase {
    }
    public static class PlayerTickEvent {
    }
}

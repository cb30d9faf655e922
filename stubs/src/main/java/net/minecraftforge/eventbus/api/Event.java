// Stand-in for Forge's Event (not available here): only what this project calls.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
    }
}

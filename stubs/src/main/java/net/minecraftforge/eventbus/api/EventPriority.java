// Stand-in for Forge's EventPriority (not available here): only what this project calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}

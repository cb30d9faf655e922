// Stand-in for Forge's IEventBus (not available here): only what this project calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}

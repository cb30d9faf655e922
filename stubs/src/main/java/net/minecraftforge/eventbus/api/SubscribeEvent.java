// Stand-in for Forge's SubscribeEvent (not available here): only what this project calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}

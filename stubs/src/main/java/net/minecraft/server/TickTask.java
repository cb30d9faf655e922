// Stand-in for the game's TickTask (not available here): only what this project calls.
package net.minecraft.server;

public class TickTask {
}

// Stand-in for the game's MinecraftServer (not available here): only what this project calls.
package net.minecraft.server;

public class MinecraftServer {
}

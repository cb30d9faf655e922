// Stand-in for Forge's NetworkRegistry (not available here): only what this project calls.
package net.minecraftforge.network;

public class NetworkRegistry {
}

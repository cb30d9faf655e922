// Stand-in for Forge's NetworkDirection (not available here): only what this project calls.
package net.minecraftforge.network;

public enum NetworkDirection {
}

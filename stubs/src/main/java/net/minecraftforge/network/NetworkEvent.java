// Stand-in for Forge's NetworkEvent (not available here): only what this project calls.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}

// Stand-in for the game's MultiBufferSource (not available here): only what this project calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}

// Stand-in for the game's BlockPos (not available here): only what this project calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}

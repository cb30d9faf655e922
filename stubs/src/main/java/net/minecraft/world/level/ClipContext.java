// Stand-in for the game's ClipContext (not available here): only what this project calls.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
    }
    public enum Fluid {
    }
}

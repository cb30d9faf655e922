// Stand-in for the game's HitResult (not available here): only what this project calls.
package net.minecraft.world.phys;

public class HitResult {
    public enum Type {
    }
}

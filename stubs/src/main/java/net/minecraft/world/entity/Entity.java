// Stand-in for the game's Entity (not available here): only what this project calls.
package net.minecraft.world.entity;

public class Entity {
    public interface MoveFunction {
    }
    public enum RemovalReason {
    }
}

// Stand-in for the game's EntityType (not available here): only what this project calls.
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder {
    }
}

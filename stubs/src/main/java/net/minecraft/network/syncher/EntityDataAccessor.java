// Stand-in for the game's EntityDataAccessor (not available here): only what this project calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}

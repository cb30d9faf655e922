// Stand-in for the game's EntityDataSerializer (not available here): only what this project calls.
package net.minecraft.network.syncher;

/**
 * The kind of value a synched data slot holds. Values stay in one JVM here, so nothing needs
 * writing: a new kind is just {@code new EntityDataSerializer<Optional<Vec3>>() {}}.
 */
public interface EntityDataSerializer<T> {
}

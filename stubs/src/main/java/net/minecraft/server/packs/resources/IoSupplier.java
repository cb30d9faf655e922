// Stand-in for the game's IoSupplier (not available here): only what this project calls.
package net.minecraft.server.packs.resources;

public interface IoSupplier<T> {
}

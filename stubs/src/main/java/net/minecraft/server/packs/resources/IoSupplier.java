// Stand-in for the game's IoSupplier (not available here): only what this project calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Opens something (usually a resource's stream) when asked. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}

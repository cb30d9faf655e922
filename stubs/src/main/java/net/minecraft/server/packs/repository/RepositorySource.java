// Stand-in for the game's RepositorySource (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Hands its packs to the pack repository. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}

// Stand-in for the game's PackSource (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

public interface PackSource {
}

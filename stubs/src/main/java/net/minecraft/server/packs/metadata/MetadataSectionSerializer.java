// Stand-in for the game's MetadataSectionSerializer (not available here): only what this project calls.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
}

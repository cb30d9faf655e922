// Stand-in for the game's PackResources (not available here): only what this project calls.
package net.minecraft.server.packs;

public interface PackResources {
    public interface ResourceOutput {
    }
}

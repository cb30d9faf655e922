// Stand-in for the game's AbstractPackResources (not available here): only what this project calls.
package net.minecraft.server.packs;

public class AbstractPackResources implements PackResources {
}

// Stand-in for the game's Registries (not available here): only what this project calls.
package net.minecraft.core.registries;

public class Registries {
}

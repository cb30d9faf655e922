// Stand-in for the game's RegistryAccess (not available here): only what this project calls.
package net.minecraft.core;

/** Access to a world's registries; here only handed on (e.g. to damage source factories). */
public class RegistryAccess {
}

// Stand-in for Forge's Mod (not available here): only what this project calls.
package net.minecraftforge.fml.common;

public @interface Mod {
}

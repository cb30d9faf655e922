// Stand-in for Forge's ForgeRegistries (not available here): only what this project calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
}

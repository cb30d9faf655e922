// Stand-in for Forge's ForgeHooks (not available here): only what this project calls.
package net.minecraftforge.common;

public class ForgeHooks {
}

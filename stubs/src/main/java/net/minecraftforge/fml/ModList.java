// Stand-in for Forge's ModList (not available here): only what this project calls.
package net.minecraftforge.fml;

public class ModList {
}

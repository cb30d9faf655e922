// Stand-in for Forge's DistExecutor (not available here): only what this project calls.
package net.minecraftforge.fml;

public class DistExecutor {
}

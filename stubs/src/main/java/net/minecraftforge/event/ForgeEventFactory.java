// Stand-in for Forge's ForgeEventFactory (not available here): only what this project calls.
package net.minecraftforge.event;

public class ForgeEventFactory {
}

// Stand-in for Forge's ForgeHooksClient (not available here): only what this project calls.
package net.minecraftforge.client;

public class ForgeHooksClient {
}

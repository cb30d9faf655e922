// Stand-in for Forge's SimpleChannel (not available here): only what this project calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}

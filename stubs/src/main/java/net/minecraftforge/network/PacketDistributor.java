// Stand-in for Forge's PacketDistributor (not available here): only what this project calls.
package net.minecraftforge.network;

public class PacketDistributor {
}

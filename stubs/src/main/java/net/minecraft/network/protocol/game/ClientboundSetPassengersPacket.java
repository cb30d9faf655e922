// Stand-in for the game's ClientboundSetPassengersPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetPassengersPacket {
}

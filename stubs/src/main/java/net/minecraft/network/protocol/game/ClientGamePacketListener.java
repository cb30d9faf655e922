// Stand-in for the game's ClientGamePacketListener (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

/** The client side of a game connection, which handles clientbound packets. */
public interface ClientGamePacketListener {
}

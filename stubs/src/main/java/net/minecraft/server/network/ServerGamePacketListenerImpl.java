// Stand-in for the game's ServerGamePacketListenerImpl (not available here): only what this project calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection on the server. Packets sent to it go to the receiver the host sets
 * (the stand-in client), or are kept until one is set.
 */
public class ServerGamePacketListenerImpl {
    /** player: a respawned player takes over its predecessor's connection. */
    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> pending = new ArrayList<>();
    private Consumer<Packet<?>> receiver;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        if (this.receiver != null) {
            this.receiver.accept(packet);
        } else {
            this.pending.add(packet);
        }
    }

    /** teleport: moves the player there, facing the given way. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        this.player.m_7678_(x, y, z, yRot, xRot);
    }

    /** Stand-in: where this connection's packets go (the packets kept so far are handed over). */
    public void setReceiver(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
        if (receiver != null) {
            List<Packet<?>> kept = new ArrayList<>(this.pending);
            this.pending.clear();
            kept.forEach(receiver);
        }
    }
}

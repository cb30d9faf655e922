// Stand-in for the game's ClientboundEntityEventPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** An entity event for the client; the stand-in sends only the player's op level (24 + the level). */
public class ClientboundEntityEventPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(int entityId, byte eventId) {
        this.entityId = entityId;
        this.eventId = eventId;
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getEventId() {
        return eventId;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleEntityEvent(this);
    }
}

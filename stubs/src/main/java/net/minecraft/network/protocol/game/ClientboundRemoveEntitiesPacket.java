// Stand-in for the game's ClientboundRemoveEntitiesPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

/** A client stops seeing these entities. */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final List<Integer> entityIds;

    public ClientboundRemoveEntitiesPacket(List<Integer> entityIds) {
        this.entityIds = List.copyOf(entityIds);
    }

    public List<Integer> getEntityIds() {
        return entityIds;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveEntities(this);
    }
}

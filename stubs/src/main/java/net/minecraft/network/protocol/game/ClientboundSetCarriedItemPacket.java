// Stand-in for the game's ClientboundSetCarriedItemPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The hotbar slot the client's own player holds. */
public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetCarriedItem(this);
    }
}

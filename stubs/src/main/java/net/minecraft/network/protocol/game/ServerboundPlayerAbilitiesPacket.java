// Stand-in for the game's ServerboundPlayerAbilitiesPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The client's own player started or stopped flying. */
public class ServerboundPlayerAbilitiesPacket implements Packet<ServerGamePacketListener> {
    private final boolean flying;

    public ServerboundPlayerAbilitiesPacket(boolean flying) {
        this.flying = flying;
    }

    public boolean isFlying() {
        return flying;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerAbilities(this);
    }
}

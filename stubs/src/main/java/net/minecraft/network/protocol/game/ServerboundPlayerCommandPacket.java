// Stand-in for the game's ServerboundPlayerCommandPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The client's own player pressed or let go of sneak, or started or stopped sprinting. */
public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final Action action;

    public ServerboundPlayerCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerCommand(this);
    }

    public enum Action {
        PRESS_SHIFT_KEY,
        RELEASE_SHIFT_KEY,
        START_SPRINTING,
        STOP_SPRINTING
    }
}

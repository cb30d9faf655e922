// Stand-in for the game's ServerboundPlayerCommandPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * The client's own player pressed or let go of sneak, started or stopped sprinting, or started a
 * jump of the vehicle it rides (with the jump's charge, 0-100, as its data).
 */
public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final int data;

    public ServerboundPlayerCommandPacket(Action action) {
        this(action, 0);
    }

    public ServerboundPlayerCommandPacket(Action action, int data) {
        this.action = action;
        this.data = data;
    }

    public Action getAction() {
        return action;
    }

    public int getData() {
        return data;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerCommand(this);
    }

    public enum Action {
        PRESS_SHIFT_KEY,
        RELEASE_SHIFT_KEY,
        START_SPRINTING,
        STOP_SPRINTING,
        START_RIDING_JUMP
    }
}

// Stand-in for the game's ClientboundGameEventPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A game event for the client; the stand-in sends only the game mode change. */
public class ClientboundGameEventPacket implements Packet<ClientGamePacketListener> {
    /** CHANGE_GAME_MODE: the param is 0 survival, 1 creative, 3 spectator. */
    public static final int CHANGE_GAME_MODE = 3;

    private final int event;
    private final float param;

    public ClientboundGameEventPacket(int event, float param) {
        this.event = event;
        this.param = param;
    }

    public int getEvent() {
        return event;
    }

    public float getParam() {
        return param;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleGameEvent(this);
    }
}

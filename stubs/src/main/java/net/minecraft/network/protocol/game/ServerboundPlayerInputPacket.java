// Stand-in for the game's ServerboundPlayerInputPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A riding player's movement input: strafe, forward, jump and sneak. */
public class ServerboundPlayerInputPacket implements Packet<ServerGamePacketListener> {
    private final float xxa;
    private final float zza;
    private final boolean isJumping;
    private final boolean isShiftKeyDown;

    public ServerboundPlayerInputPacket(float xxa, float zza, boolean isJumping, boolean isShiftKeyDown) {
        this.xxa = xxa;
        this.zza = zza;
        this.isJumping = isJumping;
        this.isShiftKeyDown = isShiftKeyDown;
    }

    public float getXxa() {
        return xxa;
    }

    public float getZza() {
        return zza;
    }

    public boolean isJumping() {
        return isJumping;
    }

    public boolean isShiftKeyDown() {
        return isShiftKeyDown;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerInput(this);
    }
}

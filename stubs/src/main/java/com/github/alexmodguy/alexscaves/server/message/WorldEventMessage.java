// Stand-in for the caves mod's WorldEventMessage (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.message;

/** Message: a numbered world event at a block position. */
public class WorldEventMessage {

    public final int eventType;
    public final int blockX;
    public final int blockY;
    public final int blockZ;

    public WorldEventMessage(int eventType, int blockX, int blockY, int blockZ) {
        this.eventType = eventType;
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
    }

    @Override
    public String toString() {
        return "WorldEventMessage[type=" + eventType + ", pos=" + blockX + "," + blockY + "," + blockZ + "]";
    }
}

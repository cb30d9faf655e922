// Stand-in for the game's ClientboundLevelChunkWithLightPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A level's blocks for a joining client. The stand-in's level is small: all of it comes in one packet. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final Map<BlockPos, BlockState> blocks;

    public ClientboundLevelChunkWithLightPacket(Level level) {
        this.blocks = level.allBlocks();
    }

    /** The blocks that are not air, by position. */
    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}

/*
 * Sends a player's Magnetron animation state from server to clients: the formed flag, an attack
 * pose code and two compound tags holding the held blocks' states and poses. encode and decode use
 * the same field order, and handle stores the result in ClientMorphData on the client main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> all clients replication of Magnetron animation state: formed flag,
 * attack pose and the held blocks' states and poses.
 */
public class MagnetronStateMessage {
    private final UUID player;
    private final boolean formed;
    private final int attackPose;
    /**
     * The tag layouts are set by the sender and the ClientMorphData side; this class passes both
     * tags through unchanged.
     */
    private final CompoundTag blockStates;
    private final CompoundTag blockPoses;

    public MagnetronStateMessage(UUID player, boolean formed, int attackPose,
                                 CompoundTag blockStates, CompoundTag blockPoses) {
        this.player = player;
        this.formed = formed;
        this.attackPose = attackPose;
        this.blockStates = blockStates;
        this.blockPoses = blockPoses;
    }

    public static void encode(MagnetronStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.formed);
        buf.m_130130_(msg.attackPose);
        buf.m_130079_(msg.blockStates);
        buf.m_130079_(msg.blockPoses);
    }

    public static MagnetronStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        boolean formed = buf.readBoolean();
        int attackPose = buf.m_130242_();
        CompoundTag blockStates = buf.m_130260_();
        CompoundTag blockPoses = buf.m_130260_();
        // A null tag read back is replaced with an empty CompoundTag, so the client setter always
        // receives non-null tags.
        return new MagnetronStateMessage(player, formed, attackPose,
            blockStates == null ? new CompoundTag() : blockStates,
            blockPoses == null ? new CompoundTag() : blockPoses);
    }

    public static void handle(MagnetronStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client dist through DistExecutor, after enqueueWork has moved it to the
        // main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setMagnetronState(
                msg.player, msg.formed, msg.attackPose, msg.blockStates, msg.blockPoses)));
        context.setPacketHandled(true);
    }
}

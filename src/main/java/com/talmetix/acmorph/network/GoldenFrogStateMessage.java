/*
 * Sends a Golden Frog player's pose to clients as a UUID and a single byte. handle passes the byte
 * to ClientMorphData.setGoldenFrogState.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Golden Frog's pose. */
public class GoldenFrogStateMessage {

  private final UUID player;
  /**
   * Kept as a byte so it fits the single byte encode writes.
   */
  private final byte pose;

  public GoldenFrogStateMessage(UUID player, int pose) {
    this.player = player;
    // The narrowing cast keeps only the low 8 bits, so values outside -128 to 127 wrap; for
    // example, 200 becomes -56.
    this.pose = (byte) pose;
  }

  public static void encode(GoldenFrogStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.writeByte(msg.pose);
  }

  public static GoldenFrogStateMessage decode(FriendlyByteBuf buf) {
    // readByte returns a byte that widens to int for the constructor and is cast back, so the
    // value survives the round trip.
    return new GoldenFrogStateMessage(buf.m_130259_(), buf.readByte());
  }

  public static void handle(GoldenFrogStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setGoldenFrogState(msg.player, msg.pose)));
    context.setPacketHandled(true);
  }
}

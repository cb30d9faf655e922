/*
 * Client-to-server toggle for Corrodent digging that carries only the wanted state. The server
 * applies it to whoever sent the packet through CorrodentAbilities.setDig, so the message itself
 * names no player.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CorrodentAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: request to start/stop the Corrodent's digging. */
public class CorrodentDigRequestMessage {

  private final boolean digging;

  public CorrodentDigRequestMessage(boolean digging) {
    this.digging = digging;
  }

  public static void encode(CorrodentDigRequestMessage msg, FriendlyByteBuf buf) {
    buf.writeBoolean(msg.digging);
  }

  public static CorrodentDigRequestMessage decode(FriendlyByteBuf buf) {
    return new CorrodentDigRequestMessage(buf.readBoolean());
  }

  public static void handle(CorrodentDigRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      // The sender is looked up inside the queued task, which runs on the main server thread.
      ServerPlayer sender = context.getSender();
      // A null sender means no player sent the packet, so it is dropped.
      if (sender != null) {
        CorrodentAbilities.setDig(sender, msg.digging);
      }
    });
    context.setPacketHandled(true);
  }
}

/*
 * Sends one boolean from the client to the server asking to start or stop squishing. On arrival,
 * handle queues a call to CaramelCubeAbilities.setSquish for the player who sent the packet.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CaramelCubeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: request to start/stop squishing. */
public class CaramelCubeSquishRequestMessage {

  private final boolean squishing;

  public CaramelCubeSquishRequestMessage(boolean squishing) {
    this.squishing = squishing;
  }

  public static void encode(CaramelCubeSquishRequestMessage msg, FriendlyByteBuf buf) {
    buf.writeBoolean(msg.squishing);
  }

  public static CaramelCubeSquishRequestMessage decode(FriendlyByteBuf buf) {
    return new CaramelCubeSquishRequestMessage(buf.readBoolean());
  }

  public static void handle(CaramelCubeSquishRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      // getSender gives a player only for packets a player sent to the server. With a null sender
      // there is no one to apply the request to, so it is ignored.
      ServerPlayer sender = context.getSender();
      if (sender != null) {
        CaramelCubeAbilities.setSquish(sender, msg.squishing);
      }
    });
    context.setPacketHandled(true);
  }
}

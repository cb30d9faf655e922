/*
 * Tells clients whether a given player's Caramel Cube is squishing, sent as a UUID plus an int
 * code. On the client, handle reduces the code to a boolean and passes it to
 * ClientMorphData.setCaramelCubeSquishing.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of the Caramel Cube's squishing state. */
public class CaramelCubeStateMessage {

  /**
   * Only SQUISH_ON counts as squishing. SQUISH_OFF or any unknown value, for example 7, is read as
   * false by handle.
   */
  public static final int SQUISH_ON = 0;
  public static final int SQUISH_OFF = 1;

  private final UUID player;
  private final int code;

  public CaramelCubeStateMessage(UUID player, int code) {
    this.player = player;
    this.code = code;
  }

  public static void encode(CaramelCubeStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.m_130130_(msg.code);
  }

  public static CaramelCubeStateMessage decode(FriendlyByteBuf buf) {
    return new CaramelCubeStateMessage(buf.m_130259_(), buf.m_130242_());
  }

  public static void handle(CaramelCubeStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setCaramelCubeSquishing(msg.player, msg.code == SQUISH_ON)));
    context.setPacketHandled(true);
  }
}

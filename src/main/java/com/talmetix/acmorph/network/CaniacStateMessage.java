/*
 * Carries a player UUID and an ability code from the server to clients, where handle turns the
 * code into a lunge start or a spin on/off call on ClientMorphData. encode writes the UUID and
 * then the code, and decode reads them back in that order, so the two methods must change
 * together.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client broadcast for the Caniac's transient ability states:
 * a lunge, and spinning (on / off).
 */
public class CaniacStateMessage {

  /**
   * handle acts only on these three codes; any other int still decodes but matches no case, so
   * nothing happens.
   */
  public static final int LUNGE = 0;
  public static final int SPIN_ON = 1;
  public static final int SPIN_OFF = 2;

  private final UUID player;
  private final int code;

  public CaniacStateMessage(UUID player, int code) {
    this.player = player;
    this.code = code;
  }

  public static void encode(CaniacStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.m_130130_(msg.code);
  }

  public static CaniacStateMessage decode(FriendlyByteBuf buf) {
    return new CaniacStateMessage(buf.m_130259_(), buf.m_130242_());
  }

  public static void handle(CaniacStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // The work is queued so it runs on the main game thread, and the nested supplier keeps
    // ClientMorphData from being touched unless the code is running on the client.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
      switch (msg.code) {
        case LUNGE -> ClientMorphData.startCaniacLunge(msg.player);
        case SPIN_ON -> ClientMorphData.setCaniacSpinning(msg.player, true);
        case SPIN_OFF -> ClientMorphData.setCaniacSpinning(msg.player, false);
      }
    }));
    // This is set straight away rather than inside the queued task, which runs later.
    context.setPacketHandled(true);
  }
}

/*
 * Carries one of three Gingerbread animation updates to clients, each as a UUID, a code and an
 * extra int. handle picks the ClientMorphData call by code and interprets extra differently for
 * each. encode and decode keep the order UUID, code, extra.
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
 * Server -> Client broadcast of a Gingerbread's animation: a swing trigger,
 * the limb state, or the dancing flag.
 */
public class GingerbreadStateMessage {

  /**
   * Codes other than these three decode normally but match no case in handle, so nothing happens.
   */
  public static final int SWING = 0;
  public static final int LIMBS = 1;
  public static final int DANCING = 2;

  private final UUID player;
  private final int code;
  /**
   * The two flag readings differ: SWING with extra 2 gives false because only 1 counts, while
   * DANCING with extra 2 gives true because any nonzero value counts.
   */
  private final int extra; // SWING: flag (1 = true); LIMBS: limb value; DANCING: nonzero = dancing

  public GingerbreadStateMessage(UUID player, int code, int extra) {
    this.player = player;
    this.code = code;
    this.extra = extra;
  }

  public static void encode(GingerbreadStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.m_130130_(msg.code);
    buf.m_130130_(msg.extra);
  }

  public static GingerbreadStateMessage decode(FriendlyByteBuf buf) {
    return new GingerbreadStateMessage(buf.m_130259_(), buf.m_130242_(), buf.m_130242_());
  }

  public static void handle(GingerbreadStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
      switch (msg.code) {
        case SWING -> ClientMorphData.startGingerbreadSwing(msg.player, msg.extra == 1);
        // Here extra is passed through as a number, not a flag.
        case LIMBS -> ClientMorphData.setGingerbreadLimbs(msg.player, msg.extra);
        case DANCING -> ClientMorphData.setGingerbreadDancing(msg.player, msg.extra != 0);
      }
    }));
    context.setPacketHandled(true);
  }
}

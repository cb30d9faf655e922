/*
 * Tells clients which action animation a Deep One player should start, as a UUID plus one of five
 * int codes. handle passes the code straight through to ClientMorphData.startDeepOneAction without
 * checking its range.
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
 * Server -> Client broadcast of a Deep One's action animation:
 * scratch, bite, throw, cast or spin.
 */
public class DeepOneAnimationMessage {

  /**
   * These values are not matched here, so any int decoded from the buffer reaches
   * startDeepOneAction unchanged. Sender and client must agree that 0 to 4 map to these actions.
   */
  public static final int SCRATCH = 0;
  public static final int BITE = 1;
  public static final int THROW = 2;
  public static final int CAST = 3;
  public static final int SPIN = 4;

  private final UUID player;
  private final int code;

  public DeepOneAnimationMessage(UUID player, int code) {
    this.player = player;
    this.code = code;
  }

  public static void encode(DeepOneAnimationMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    // Written after the UUID; decode reads the UUID first and then the code.
    buf.m_130130_(msg.code);
  }

  public static DeepOneAnimationMessage decode(FriendlyByteBuf buf) {
    return new DeepOneAnimationMessage(buf.m_130259_(), buf.m_130242_());
  }

  public static void handle(DeepOneAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.startDeepOneAction(msg.player, msg.code)));
    context.setPacketHandled(true);
  }
}

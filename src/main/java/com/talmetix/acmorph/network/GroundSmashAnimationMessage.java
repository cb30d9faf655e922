/*
 * Carries only a player UUID from the server to clients. Receiving it starts that player's
 * ground-smash animation through ClientMorphData.startGroundSmash.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: plays the ground-smash animation for {@code player}. */
public class GroundSmashAnimationMessage {

  private final UUID player;

  public GroundSmashAnimationMessage(UUID player) {
    this.player = player;
  }

  public static void encode(GroundSmashAnimationMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
  }

  public static GroundSmashAnimationMessage decode(FriendlyByteBuf buf) {
    return new GroundSmashAnimationMessage(buf.m_130259_());
  }

  public static void handle(GroundSmashAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Queued onto the main thread and run only on the client, so ClientMorphData is not loaded
    // elsewhere.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.startGroundSmash(msg.player)));
    context.setPacketHandled(true);
  }
}

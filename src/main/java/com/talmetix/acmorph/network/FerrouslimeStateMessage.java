/*
 * Sends a Ferrouslime player's head count and attack-pulse flag to clients together. Both reach
 * ClientMorphData.setFerrouslimeState in one call, so a single message sets the whole state.
 * encode and decode use the same order: UUID, heads, then the flag.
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
 * Server -> Client broadcast of a Ferrouslime's state: head count plus an
 * attack pulse.
 */
public class FerrouslimeStateMessage {

  private final UUID player;
  /**
   * Passed to the client as is; no range check happens here, so zero or negative counts arrive
   * unchanged.
   */
  private final int heads;
  private final boolean attackPulse;

  public FerrouslimeStateMessage(UUID player, int heads, boolean attackPulse) {
    this.player = player;
    this.heads = heads;
    this.attackPulse = attackPulse;
  }

  public static void encode(FerrouslimeStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.m_130130_(msg.heads);
    // Written last, after the head count, matching the order decode reads.
    buf.writeBoolean(msg.attackPulse);
  }

  public static FerrouslimeStateMessage decode(FriendlyByteBuf buf) {
    return new FerrouslimeStateMessage(buf.m_130259_(), buf.m_130242_(), buf.readBoolean());
  }

  public static void handle(FerrouslimeStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setFerrouslimeState(msg.player, msg.heads, msg.attackPulse)));
    context.setPacketHandled(true);
  }
}

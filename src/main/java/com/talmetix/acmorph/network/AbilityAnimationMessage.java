package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Clients: starts a player's morph ability animation via {@link ClientMorphData#startAbility}.
 * {@code code} is the ability command to play; {@code entityId} is the entity to animate, or
 * {@code -1} when no entity is involved.
 */
public class AbilityAnimationMessage {
    private final UUID player;
    private final int code;
    private final int entityId;

    /** No entity involved ({@code entityId} = -1). */
    public AbilityAnimationMessage(UUID player, int code) {
        // Delegates with -1 so encode always has an entity id to write, even when the caller has
        // none.
        this(player, code, -1);
    }

    public AbilityAnimationMessage(UUID player, int code, int entityId) {
        this.player = player;
        this.code = code;
        this.entityId = entityId;
    }

    public static void encode(AbilityAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.code);
        // writeInt is a fixed four bytes, so the -1 sentinel survives the round trip; decode must
        // read it with readInt in this same last position.
        buf.writeInt(msg.entityId);
    }

    public static AbilityAnimationMessage decode(FriendlyByteBuf buf) {
        return new AbilityAnimationMessage(buf.m_130259_(), buf.m_130242_(), buf.readInt());
    }

    public static void handle(AbilityAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier keeps ClientMorphData from loading on a dedicated server, and
        // enqueueWork moves the call off the network thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.startAbility(msg.player, msg.code, msg.entityId)));
        context.setPacketHandled(true);
    }
}

/*
 * Sends the full set of morph types a player has unlocked to that client. encode writes a count
 * followed by one id string per type. decode rebuilds an EnumSet, and handle replaces the client's
 * unlocked set through ClientMorphData.setUnlocked.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the morph types this player has unlocked. */
public class MorphUnlocksMessage {
    private final Set<MorphType> unlocked;

    public MorphUnlocksMessage(Set<MorphType> unlocked) {
        this.unlocked = unlocked;
    }

    public static void encode(MorphUnlocksMessage msg, FriendlyByteBuf buf) {
        // The count is written first so decode knows how many ids follow.
        buf.m_130130_(msg.unlocked.size());
        for (MorphType t : msg.unlocked) {
            buf.m_130070_(t.id);
        }
    }

    public static MorphUnlocksMessage decode(FriendlyByteBuf buf) {
        // An EnumSet drops duplicate types and keeps enum order.
        Set<MorphType> unlocked = EnumSet.noneOf(MorphType.class);
        int count = buf.m_130242_();
        for (int i = 0; i < count; i++) {
            // Each id is read with a limit of 64. Ids that byId cannot resolve are skipped, so the
            // decoded set can be smaller than the count sent; for example, a count of 3 with one
            // unknown id yields two entries.
            MorphType t = MorphType.byId(buf.m_130136_(64));
            if (t != null) {
                unlocked.add(t);
            }
        }
        return new MorphUnlocksMessage(unlocked);
    }

    public static void handle(MorphUnlocksMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setUnlocked(msg.unlocked)));
        context.setPacketHandled(true);
    }
}

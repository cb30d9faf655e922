package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Remembers a player's health separately for each form, so that leaving a form and returning to it
 * later brings back the health it was left with.
 *
 * <p>It is kept as a per-form ledger in the player's persistent data rather than one single value,
 * because each form has its own maximum health. A remembered value is clamped to the form's current
 * maximum when it is restored.
 */
public final class MorphHealth {

    private static final String KEY = "acmorph:health";

    private MorphHealth() {}

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /** Remembers where health stood in this form, as one leaves it for another. */
    public static void remember(ServerPlayer player, MorphType type) {
        // A dead or zero-health player is not recorded, so dying in a form never stores zero for
        // it. A null form has nothing to remember.
        if (type == null || !player.m_6084_() || player.m_21223_() <= 0f) return;
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // The ledger maps form id to health. Each level is put back into its parent below, so tags
        // created on this call are stored.
        CompoundTag ledger = persisted.m_128469_(KEY);

        ledger.m_128350_(type.id, player.m_21223_());

        persisted.m_128365_(KEY, ledger);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /**
     * Restores the health remembered for this form, if any. Called after the form's maximum has been
     * set, so that a remembered health larger than the maximum is cut down to it.
     */
    public static void restore(ServerPlayer player, MorphType type) {
        if (type == null) return;

        CompoundTag ledger = persisted(player).m_128469_(KEY);
        if (!ledger.m_128441_(type.id)) return;

        float remembered = ledger.m_128457_(type.id);
        // A non-positive value is ignored, so restoring can never set health to zero.
        if (remembered <= 0f) return;

        // Example: a remembered 30 with a maximum of 20 restores 20, while a remembered 12
        // restores 12.
        player.m_21153_(Math.min(remembered, player.m_21233_()));
    }

    /** Forgets the health remembered for a form. */
    public static void forget(ServerPlayer player, MorphType type) {
        if (type == null) return;

        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag ledger = persisted.m_128469_(KEY);
        if (!ledger.m_128441_(type.id)) return;

        ledger.m_128473_(type.id);

        persisted.m_128365_(KEY, ledger);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }
}

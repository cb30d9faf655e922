package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.DreadbowItem;
import com.github.alexmodguy.alexscaves.server.item.GalenaGauntletItem;
import com.github.alexmodguy.alexscaves.server.item.RaygunItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Resets the {@code UseTime}/{@code PrevUseTime} tags of held Alex's Caves raygun, galena gauntlet
 * and dreadbow stacks that are not being used, so their use animations don't stay stuck.
 */
public final class HeldWeaponTags {

    private HeldWeaponTags() {}

    public static void tick(Player player) {
        // Both hands are checked, so an idle off-hand weapon is reset too.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            Item item = stack.m_41720_();
            if (!(item instanceof RaygunItem || item instanceof GalenaGauntletItem
                    || item instanceof DreadbowItem)) {
                continue;
            }
            // Leave the stack alone while it is actively being used from this hand.
            if (player.m_6117_() && player.m_7655_() == hand) {
                continue;
            }
            CompoundTag tag = stack.m_41783_();
            // A stack without a tag is skipped and no tag is created. Tags are written only when a
            // value is nonzero.
            if (tag != null && (tag.m_128451_("UseTime") != 0 || tag.m_128451_("PrevUseTime") != 0)) {
                tag.m_128405_("UseTime", 0);
                tag.m_128405_("PrevUseTime", 0);
            }
        }
    }
}

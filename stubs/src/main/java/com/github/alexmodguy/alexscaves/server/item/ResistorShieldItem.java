// Stand-in for the caves mod's ResistorShieldItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A shield whose use time (ticks held up) is kept in the stack's tag. */
public class ResistorShieldItem extends Item {

    private static final String USE_TIME = "UseTime";

    public ResistorShieldItem(Item.Properties properties) {
        super(properties);
    }

    /** use: starts being used, for as long as it is held up ({@link #m_8105_}). */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResult.CONSUME;
    }

    /** getUseDuration: 72000 ticks (an hour), so a use lasts until it is let go. */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    public static int getUseTime(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(USE_TIME);
    }

    public static void setUseTime(ItemStack stack, int useTime) {
        stack.m_41784_().m_128405_(USE_TIME, useTime);
    }
}

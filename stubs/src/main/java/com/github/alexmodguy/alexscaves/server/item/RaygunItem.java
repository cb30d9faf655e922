// Stand-in for the caves mod's RaygunItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RaygunItem extends Item {

    public RaygunItem(Item.Properties properties) {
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
}

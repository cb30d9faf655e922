// Stand-in for the caves mod's ResistorShieldItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A shield whose use time (ticks held up) is kept in the stack's tag. */
public class ResistorShieldItem extends Item {

    private static final String USE_TIME = "UseTime";

    public ResistorShieldItem(Item.Properties properties) {
        super(properties);
    }

    public static int getUseTime(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(USE_TIME);
    }

    public static void setUseTime(ItemStack stack, int useTime) {
        stack.m_41784_().m_128405_(USE_TIME, useTime);
    }
}

// Stand-in for the caves mod's TotemOfPossessionItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Hitting a mob with the totem binds it (its UUID and id go into the stack); the bound mob is controlled. */
public class TotemOfPossessionItem extends Item {

    private static final String BOUND_UUID = "BoundEntityUUID";
    private static final String BOUND_ID = "BoundEntityID";

    public TotemOfPossessionItem(Item.Properties properties) {
        super(properties);
    }

    /** hurtEnemy (mixin target "hurtEnemy"): binds the hurt mob to the totem. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity hurtMob, LivingEntity attacker) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(BOUND_UUID, hurtMob.m_20148_());
        tag.m_128405_(BOUND_ID, hurtMob.m_19879_());
        return true;
    }

    /** The entity bound to the stack, when it is in this level; null otherwise. */
    public Entity getControlledEntity(Level level, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128403_(BOUND_UUID)) {
            return null;
        }
        if (level instanceof ServerLevel) {
            UUID uuid = tag.m_128342_(BOUND_UUID);
            return ((ServerLevel) level).m_8791_(uuid);
        }
        return level.m_6815_(tag.m_128451_(BOUND_ID));
    }
}

// Stand-in for the caves mod's TotemOfPossessionItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hitting a mob with the totem binds it (its UUID and id go into the stack). Used (held right
 * click) once bound, it controls its controlled entity ({@link #getControlledEntity}): each tick
 * of the use, on the server, that entity is driven along its holder's look, 0.2 blocks a tick
 * across the ground (a push, so a player's client is told as well).
 */
public class TotemOfPossessionItem extends Item {

    private static final String BOUND_UUID = "BoundEntityUUID";
    private static final String BOUND_ID = "BoundEntityID";
    /** How far the controlled entity is driven each tick of the use, in blocks. */
    private static final double CONTROL_SPEED = 0.2D;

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

    /** A bound totem is used for as long as the player holds it; an unbound one does nothing. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        CompoundTag tag = player.m_21120_(hand).m_41783_();
        if (tag == null || !tag.m_128403_(BOUND_UUID)) {
            return InteractionResult.PASS;
        }
        player.m_6672_(hand);
        return InteractionResult.CONSUME;
    }

    /** getUseDuration: held as long as the player likes (72000 ticks). */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    /** onUseTick: the controlled entity, if any, is driven along the holder's look. */
    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        Entity controlled = level.f_46443_ ? null : getControlledEntity(level, stack);
        if (controlled == null) {
            return;
        }
        Vec3 look = user.m_20154_();
        Vec3 across = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_().m_82490_(CONTROL_SPEED);
        controlled.m_20334_(across.f_82479_, controlled.m_20184_().f_82480_, across.f_82481_);
        controlled.f_19864_ = true;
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

// Stand-in for the caves mod's MagneticWeaponEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A weapon a teletor holds up by magnetism and stabs with. Its target and idling flag are synched
 * values; the strike wind-up is plain state.
 */
public class MagneticWeaponEntity extends Entity {

    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(MagneticWeaponEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IDLING = SynchedEntityData.m_135353_(MagneticWeaponEntity.class, EntityDataSerializers.f_135035_);

    private ItemStack itemStack = ItemStack.f_41583_;
    private float strikeProgress;
    private float prevStrikeProgress;

    public MagneticWeaponEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(IDLING, false);
    }

    /** The entity the weapon goes for, or null. */
    public Entity getTarget() {
        int id = this.f_19804_.m_135370_(TARGET_ID);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    /** True while the weapon just hovers by its holder. */
    public boolean isIdling() {
        return this.f_19804_.m_135370_(IDLING);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack stack) {
        this.itemStack = stack;
    }

    /** The strike wind-up, 0 to 1, blended between the last two ticks. */
    public float getStrikeProgress(float partialTick) {
        return prevStrikeProgress + (strikeProgress - prevStrikeProgress) * partialTick;
    }

    /** The attack damage the item adds when held in the main hand. */
    public double getDamageForItem(ItemStack stack) {
        double damage = 0.0D;
        for (AttributeModifier modifier : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            damage += modifier.m_22218_();
        }
        return damage;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevStrikeProgress = strikeProgress;
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

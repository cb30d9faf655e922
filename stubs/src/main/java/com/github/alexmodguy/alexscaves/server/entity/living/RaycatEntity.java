// Stand-in for the caves mod's RaycatEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** A raycat: a tameable cat that absorbs radiation from what it stares at. */
public class RaycatEntity extends TamableAnimal {

    private int absorbTargetId = -1;

    private float absorbAmount;

    private float sitProgress;
    private float prevSitProgress;
    private float layProgress;
    private float prevLayProgress;
    private float prevAbsorbAmount;

    public RaycatEntity(EntityType<? extends RaycatEntity> type, Level level) {
        super(type, level);
    }

    public float getAbsorbAmount() {
        return absorbAmount;
    }

    public void setAbsorbAmount(float absorbAmount) {
        this.absorbAmount = absorbAmount;
    }

    /** How much it has absorbed, blended between the last two ticks. */
    public float getAbsorbAmount(float partialTick) {
        return prevAbsorbAmount + (absorbAmount - prevAbsorbAmount) * partialTick;
    }

    /** Sets the entity id of what it absorbs from (-1: none). */
    public void setAbsorbTargetId(int id) {
        this.absorbTargetId = id;
    }

    /** What it absorbs from, or null. */
    public Entity getAbsorbTarget() {
        return absorbTargetId == -1 ? null : this.m_9236_().m_6815_(absorbTargetId);
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevAbsorbAmount = absorbAmount;
    }
}

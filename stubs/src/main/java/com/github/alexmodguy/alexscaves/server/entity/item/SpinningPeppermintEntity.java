// Stand-in for the caves mod's SpinningPeppermintEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A peppermint cast by a licowitch: it flies straight or spins around its path. */
public class SpinningPeppermintEntity extends Entity {

    private Entity owner;
    private float startAngle;
    private float spinSpeed;
    private float spinRadius;
    private boolean straight;

    public SpinningPeppermintEntity(EntityType<? extends SpinningPeppermintEntity> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Angle on the spin circle at the start, in degrees. */
    public void setStartAngle(float angle) {
        this.startAngle = angle;
    }

    public void setSpinSpeed(float speed) {
        this.spinSpeed = speed;
    }

    public void setSpinRadius(float radius) {
        this.spinRadius = radius;
    }

    public void setStraight(boolean straight) {
        this.straight = straight;
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        startAngle = tag.m_128457_("StartAngle");
        spinSpeed = tag.m_128457_("SpinSpeed");
        spinRadius = tag.m_128457_("SpinRadius");
        straight = tag.m_128471_("Straight");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("StartAngle", startAngle);
        tag.m_128350_("SpinSpeed", spinSpeed);
        tag.m_128350_("SpinRadius", spinRadius);
        tag.m_128379_("Straight", straight);
    }
}

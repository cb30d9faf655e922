// Stand-in for the caves mod's WaveEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A wave cast by a deep one. It rolls forward along its yaw, grows over its first ticks, and each
 * tick hits what it runs into ({@link #attackEntities(float)}) until its lifespan runs out.
 */
public class WaveEntity extends Entity {

    /** Blocks the wave rolls per tick. */
    private static final double SPEED = 0.3D;
    /** Ticks the wave takes to grow from scale 1 to scale 2. */
    private static final int GROW_TICKS = 10;

    private LivingEntity owner;
    private int lifespan = 20;
    private boolean slamming;

    public WaveEntity(EntityType<? extends WaveEntity> type, Level level) {
        super(type, level);
    }

    /** Cast by {@code owner}, at its position. */
    public WaveEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.WAVE.get(), level);
        this.owner = owner;
        this.m_146884_(owner.m_20182_());
    }

    public LivingEntity getOwner() {
        return owner;
    }

    /** Ticks the wave lasts. */
    public void setLifespan(int lifespan) {
        this.lifespan = lifespan;
    }

    /** Set once the wave has crashed into something. */
    public void setSlamming(boolean slamming) {
        this.slamming = slamming;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        float rad = this.m_146908_() * ((float) Math.PI / 180F);
        Vec3 step = new Vec3(-Mth.m_14031_(rad) * SPEED, 0.0D, Mth.m_14089_(rad) * SPEED);
        this.m_146884_(this.m_20182_().m_82549_(step));
        if (this.m_9236_().f_46443_) {
            return;
        }
        float scale = 1.0F + Math.min(1.0F, this.f_19797_ / (float) GROW_TICKS);
        attackEntities(scale);
        if (this.f_19797_ >= lifespan) {
            this.m_146870_();
        }
    }

    /**
     * Hurts and pushes the living entities the wave touches, save its caster, the caster's allies
     * and deep ones: scale + 1 damage, pushed along the wave's heading.
     */
    private void attackEntities(float scale) {
        LivingEntity caster = getOwner();
        DamageSource source = this.m_9236_().m_269111_().m_269299_(this, caster);
        float rad = this.m_146908_() * ((float) Math.PI / 180F);
        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82377_(0.5D, 0.5D, 0.5D))) {
            if (living == caster || living instanceof DeepOneBaseEntity || this.m_7307_(living)
                    || (caster != null && caster.m_7307_(living))) {
                continue;
            }
            living.m_6469_(source, scale + 1);
            setSlamming(true);
            living.m_147240_(0.1D + 0.5D * scale, Mth.m_14031_(rad), -Mth.m_14089_(rad));
        }
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        lifespan = tag.m_128451_("Lifespan");
        slamming = tag.m_128471_("Slamming");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifespan", lifespan);
        tag.m_128379_("Slamming", slamming);
    }
}

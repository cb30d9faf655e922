// Stand-in for the caves mod's NuclearExplosionEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A nuclear blast. It lasts a while, longer the larger it is, and hurts every living thing within
 * its reach while it lasts; the stand-in keeps its size and griefing flag and breaks nothing.
 */
public class NuclearExplosionEntity extends Entity {

    /** Ticks the blast lasts per unit of size. */
    private static final int TICKS_PER_SIZE = 20;
    /** Blocks of reach per unit of size. */
    private static final double REACH_PER_SIZE = 8.0D;
    /** Damage per unit of size, dealt to each living thing in reach. */
    private static final float DAMAGE_PER_SIZE = 20.0F;

    private float size = 1.0F;
    private boolean noGriefing;

    public NuclearExplosionEntity(EntityType<? extends NuclearExplosionEntity> type, Level level) {
        super(type, level);
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** True: the blast leaves blocks alone. */
    public void setNoGriefing(boolean noGriefing) {
        this.noGriefing = noGriefing;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.f_19797_ > size * TICKS_PER_SIZE) {
            this.m_146870_();
        } else if (!this.m_9236_().f_46443_) {
            double reach = size * REACH_PER_SIZE;
            for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(reach))) {
                if (living.m_20280_(this) <= reach * reach) {
                    living.m_6469_(this.m_269291_().m_269425_(), size * DAMAGE_PER_SIZE);
                }
            }
        }
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        size = tag.m_128457_("Size");
        noGriefing = tag.m_128471_("NoGriefing");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Size", size);
        tag.m_128379_("NoGriefing", noGriefing);
    }
}

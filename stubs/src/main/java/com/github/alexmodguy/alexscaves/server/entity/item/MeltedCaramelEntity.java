// Stand-in for the caves mod's MeltedCaramelEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A puddle of melted caramel; it goes away when its time is up. */
public class MeltedCaramelEntity extends Entity {

    private int despawnsIn = -1;

    public MeltedCaramelEntity(EntityType<? extends MeltedCaramelEntity> type, Level level) {
        super(type, level);
    }

    /** Ticks until the puddle goes away (-1: never). */
    public void setDespawnsIn(int ticks) {
        this.despawnsIn = ticks;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (despawnsIn > 0 && --despawnsIn == 0 && !this.m_9236_().f_46443_) {
            this.m_146870_();
        }
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        despawnsIn = tag.m_128451_("DespawnsIn");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("DespawnsIn", despawnsIn);
    }
}

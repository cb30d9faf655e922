// Stand-in for the caves mod's NuclearBombEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A lit nuclear bomb: its time counts up and at the end of the fuse it goes off. */
public class NuclearBombEntity extends Entity {

    /** Fuse length in ticks. */
    private static final int MAX_TIME = 300;

    private int time;

    public NuclearBombEntity(EntityType<? extends NuclearBombEntity> type, Level level) {
        super(type, level);
    }

    /** Ticks of the fuse already burnt; {@link #MAX_TIME} or more goes off on the next tick. */
    public void setTime(int time) {
        this.time = time;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        time++;
        if (time >= MAX_TIME && !this.m_9236_().f_46443_) {
            this.m_146870_();
            NuclearExplosionEntity explosion = ACEntityRegistry.NUCLEAR_EXPLOSION.get().m_20615_(this.m_9236_());
            if (explosion != null) {
                explosion.m_146884_(this.m_20182_());
                this.m_9236_().m_7967_(explosion);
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
        time = tag.m_128451_("Time");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Time", time);
    }
}

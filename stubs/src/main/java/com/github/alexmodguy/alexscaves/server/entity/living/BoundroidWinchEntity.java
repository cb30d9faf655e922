// Stand-in for the caves mod's BoundroidWinchEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A boundroid's winch: it latches onto ceilings and reels its head in. The head's entity id is a synched value. */
public class BoundroidWinchEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> HEAD_ID = SynchedEntityData.m_135353_(BoundroidWinchEntity.class, EntityDataSerializers.f_135028_);

    private boolean latched;
    private float latchProgress;
    private float prevLatchProgress;

    public BoundroidWinchEntity(EntityType<? extends BoundroidWinchEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(HEAD_ID, -1);
    }

    /** Whether it hangs latched onto a ceiling. */
    public boolean isLatched() {
        return latched;
    }

    public void setLatched(boolean latched) {
        this.latched = latched;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevLatchProgress = latchProgress;
        if (latched && latchProgress < 5.0F) {
            latchProgress++;
        } else if (!latched && latchProgress > 0.0F) {
            latchProgress--;
        }
    }
}

// Stand-in for the caves mod's LuxtructosaurusEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.KaijuMob;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A luxtructosaurus: the volcanic boss sauropod; it gets enraged (a synched flag). */
public class LuxtructosaurusEntity extends SauropodBaseEntity implements KaijuMob {

    private static final EntityDataAccessor<Boolean> ENRAGED = SynchedEntityData.m_135353_(LuxtructosaurusEntity.class, EntityDataSerializers.f_135035_);

    private float enragedProgress;
    private float prevEnragedProgress;

    public LuxtructosaurusEntity(EntityType<? extends LuxtructosaurusEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ENRAGED, false);
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevEnragedProgress = enragedProgress;
        boolean enraged = this.f_19804_.m_135370_(ENRAGED);
        if (enraged && enragedProgress < 5.0F) {
            enragedProgress++;
        } else if (!enraged && enragedProgress > 0.0F) {
            enragedProgress--;
        }
    }
}

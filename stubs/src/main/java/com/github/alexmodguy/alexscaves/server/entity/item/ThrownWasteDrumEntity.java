// Stand-in for the caves mod's ThrownWasteDrumEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A waste drum thrown by a brainiac. */
public class ThrownWasteDrumEntity extends Projectile {

    public ThrownWasteDrumEntity(EntityType<? extends ThrownWasteDrumEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

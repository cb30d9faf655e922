// Stand-in for the caves mod's TephraEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A lump of burning rock flung by a luxtructosaurus; it grows up to its maximum scale in flight. */
public class TephraEntity extends Projectile {

    private float maxScale = 1.0F;

    public TephraEntity(EntityType<? extends TephraEntity> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code shooter}: starts at its eyes and belongs to it. */
    public TephraEntity(Level level, LivingEntity shooter) {
        this(ACEntityRegistry.TEPHRA.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    public void setMaxScale(float scale) {
        this.maxScale = scale;
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

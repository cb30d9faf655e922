// Stand-in for the caves mod's InkBombEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** An ink bomb thrown by a deep one. */
public class InkBombEntity extends Projectile {

    public InkBombEntity(EntityType<? extends InkBombEntity> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code shooter}: starts at its eyes and belongs to it. */
    public InkBombEntity(Level level, LivingEntity shooter) {
        this(ACEntityRegistry.INK_BOMB.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

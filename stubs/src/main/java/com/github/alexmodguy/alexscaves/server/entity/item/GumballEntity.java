// Stand-in for the caves mod's GumballEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A gumball shot by a gumbeeper; it hurts what it hits and may bounce a few times. */
public class GumballEntity extends Projectile {

    private float damage;
    private int maximumBounces;

    public GumballEntity(EntityType<? extends GumballEntity> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code shooter}: starts at its eyes and belongs to it. */
    public GumballEntity(Level level, LivingEntity shooter) {
        this(ACEntityRegistry.GUMBALL.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setMaximumBounces(int bounces) {
        this.maximumBounces = bounces;
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

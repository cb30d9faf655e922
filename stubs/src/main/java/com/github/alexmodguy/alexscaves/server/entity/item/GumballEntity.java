// Stand-in for the caves mod's GumballEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A gumball shot by a gumbeeper; it hurts what it hits and may bounce a few times. */
public class GumballEntity extends Projectile {

    private float damage;
    private int maximumBounces;
    private int bounces;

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

    /** What it hits is hurt by its damage, as a projectile of its shooter; then it is gone. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        result.m_82443_().m_6469_(this.m_269291_().mobProjectile(this, owner), this.damage);
        this.m_146870_();
    }

    /** A block turns it back along the face it hit while it has bounces left; then it is gone. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        if (this.bounces++ >= this.maximumBounces) {
            this.m_146870_();
            return;
        }
        Vec3 motion = this.m_20184_();
        Direction.Axis axis = result.m_82434_().m_122434_();
        this.m_20334_(axis == Direction.Axis.X ? -motion.f_82479_ : motion.f_82479_,
                axis == Direction.Axis.Y ? -motion.f_82480_ : motion.f_82480_,
                axis == Direction.Axis.Z ? -motion.f_82481_ : motion.f_82481_);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

// Stand-in for the caves mod's WaterBoltEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A bolt of water cast by a deep one mage. It flies along its motion, may bend towards a target,
 * and bursts on the first living entity it touches, hurting those around it ({@link #damageMobs()}).
 */
public class WaterBoltEntity extends Projectile {

    /** Ticks before an unspent bolt falls apart. */
    private static final int MAX_AGE = 100;
    /** How strongly an arcing bolt bends towards its target each tick. */
    private static final double ARC_STRENGTH = 0.1D;

    private boolean bubbling;
    private UUID arcingTowards;

    public WaterBoltEntity(EntityType<? extends WaterBoltEntity> type, Level level) {
        super(type, level);
    }

    /** Cast by {@code shooter}: starts at its eyes and belongs to it. */
    public WaterBoltEntity(Level level, LivingEntity shooter) {
        this(ACEntityRegistry.WATER_BOLT.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    /** A bubbling bolt also gives what it hurts the Bubbled effect. */
    public boolean isBubbling() {
        return bubbling;
    }

    public void setBubbling(boolean bubbling) {
        this.bubbling = bubbling;
    }

    /** The entity the bolt bends towards in flight. */
    public void setArcingTowards(UUID target) {
        this.arcingTowards = target;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        if (arcingTowards != null && level instanceof ServerLevel serverLevel) {
            Entity target = serverLevel.m_8791_(arcingTowards);
            if (target != null && target.m_6084_()) {
                Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
                if (toTarget.m_82553_() > 0.0D) {
                    double speed = this.m_20184_().m_82553_();
                    Vec3 bent = this.m_20184_().m_82549_(toTarget.m_82541_().m_82490_(speed * ARC_STRENGTH));
                    this.m_20256_(bent.m_82541_().m_82490_(speed));
                }
            }
        }
        if (level.f_46443_) {
            return;
        }
        Entity owner = this.m_19749_();
        boolean touching = !level.m_6443_(LivingEntity.class, this.m_20191_(),
                e -> e != owner && e.m_6084_()).isEmpty();
        if (touching) {
            damageMobs();
            this.m_146870_();
        } else if (this.f_19797_ > MAX_AGE) {
            this.m_146870_();
        }
    }

    /** Hurts the living entities near the bolt, save its caster, the caster's allies and deep ones. */
    private void damageMobs() {
        Entity owner = this.m_19749_();
        DamageSource source = this.m_9236_().m_269111_().m_269299_(this, owner instanceof LivingEntity caster ? caster : null);
        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82377_(2.0D, 2.0D, 2.0D))) {
            if (living == owner || living instanceof DeepOneBaseEntity || (owner != null && owner.m_7307_(living))) {
                continue;
            }
            if (living.m_6469_(source, 3.0F) && bubbling) {
                living.m_7292_(new MobEffectInstance(ACEffectRegistry.BUBBLED.get(), 200));
            }
        }
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}

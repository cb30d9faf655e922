// Stand-in for the game's AreaEffectCloud (not available here): only what this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/**
 * A lingering cloud: after its wait it gives its effects (a quarter of their duration) to the
 * living inside its radius every five ticks, each one at most once a second; its radius changes
 * by radiusPerTick and it is gone after its duration or when it has shrunk away.
 */
public class AreaEffectCloud extends Entity {
    private static final int APPLY_INTERVAL = 5;
    private static final int REAPPLICATION_DELAY = 20;

    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle;
    private int fixedColor = -1;
    private float radius = 3.0F;
    private float radiusPerTick;
    private int duration = 600;
    private int waitTime = 20;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        this.m_6034_(x, y, z);
        this.m_146867_();
    }

    /** setParticle */
    public void m_19724_(ParticleOptions particle) {
        this.particle = particle;
    }

    /** setFixedColor */
    public void m_19714_(int color) {
        this.fixedColor = color;
    }

    /** addEffect */
    public void m_19716_(MobEffectInstance effect) {
        this.effects.add(effect);
    }

    /** setRadius */
    public void m_19712_(float radius) {
        this.radius = radius;
    }

    /** getRadius */
    public float m_19743_() {
        return this.radius;
    }

    /** setRadiusPerTick */
    public void m_19738_(float perTick) {
        this.radiusPerTick = perTick;
    }

    /** setDuration */
    public void m_19734_(int ticks) {
        this.duration = ticks;
    }

    /** getDuration */
    public int m_19748_() {
        return this.duration;
    }

    /** setWaitTime */
    public void m_19740_(int ticks) {
        this.waitTime = ticks;
    }

    /** setOwner */
    public void m_19718_(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            return;
        }
        if (this.f_19797_ >= this.waitTime + this.duration) {
            this.m_146870_();
            return;
        }
        if (this.f_19797_ < this.waitTime) {
            return;
        }
        this.radius += this.radiusPerTick;
        if (this.radius < 0.5F) {
            this.m_146870_();
            return;
        }
        this.victims.entrySet().removeIf(e -> this.f_19797_ >= e.getValue());
        if (this.f_19797_ % APPLY_INTERVAL != 0 || this.effects.isEmpty()) {
            return;
        }
        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(this.radius))) {
            if (this.victims.containsKey(living) || !living.m_6084_()) {
                continue;
            }
            double dx = living.m_20185_() - this.m_20185_();
            double dz = living.m_20189_() - this.m_20189_();
            if (dx * dx + dz * dz > this.radius * this.radius) {
                continue;
            }
            this.victims.put(living, this.f_19797_ + REAPPLICATION_DELAY);
            for (MobEffectInstance effect : this.effects) {
                living.m_147207_(new MobEffectInstance(effect.m_19544_(), effect.m_19557_() / 4,
                        effect.m_19564_(), false, true, true), this.owner);
            }
        }
    }
}

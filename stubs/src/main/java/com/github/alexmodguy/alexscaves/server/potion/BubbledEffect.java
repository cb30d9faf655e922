// Stand-in for the caves mod's BubbledEffect (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Traps the entity in a bubble: each tick it loses most of its sideways motion and floats up. */
public class BubbledEffect extends MobEffect {

    public BubbledEffect() {
        super(MobEffectCategory.HARMFUL, 0x8FD8FF);
    }

    /** applyEffectTick */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        Vec3 motion = entity.m_20184_();
        entity.m_20256_(new Vec3(motion.f_82479_ * 0.5, Math.max(motion.f_82480_, 0.0) * 0.5 + 0.02, motion.f_82481_ * 0.5));
    }

    /** isDurationEffectTick: acts on every tick. */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}

// Stand-in for the game's MobEffectInstance (not available here): only what this project calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An effect applied to an entity: duration in ticks (-1 = endless), amplifier and display flags. */
public class MobEffectInstance {

    private final MobEffect effect;

    private int duration;

    private final int amplifier;

    private final boolean ambient;

    private final boolean visible;

    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** isAmbient */
    public boolean m_19571_() {
        return ambient;
    }

    /** isInfiniteDuration */
    public boolean m_267577_() {
        return duration == -1;
    }

    /**
     * tick: lets the effect act when it wants this tick, then counts the duration down by one.
     * Returns false once the duration has run out. onExpire is not used here.
     */
    public boolean m_19552_(LivingEntity entity, Runnable onExpire) {
        if (duration == -1 || duration > 0) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            if (duration > 0) {
                duration--;
            }
        }
        return duration == -1 || duration > 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}

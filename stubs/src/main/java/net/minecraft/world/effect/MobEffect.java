// Stand-in for the game's MobEffect (not available here): only what this project calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A kind of status effect: its category and colour; subclasses act on each tick. */
public class MobEffect {

    private final MobEffectCategory category;

    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** applyEffectTick: what the effect does on a tick it acts (nothing here). */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** isDurationEffectTick: whether the effect acts on this tick; plain effects never do. */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    /** isInstantenous */
    public boolean m_8093_() {
        return false;
    }

    /** getColor */
    public int m_19484_() {
        return color;
    }
}

// Stand-in for the game's Animal (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An animal that can be bred: it keeps its love-mode ticks. */
public class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** isInLove */
    public boolean m_27593_() {
        return this.inLove > 0;
    }

    /** resetLove */
    public void m_27594_() {
        this.inLove = 0;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.inLove > 0) {
            this.inLove--;
        }
    }
}

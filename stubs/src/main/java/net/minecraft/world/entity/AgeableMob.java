// Stand-in for the game's AgeableMob (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob with an age: negative while a baby, growing up tick by tick. */
public class AgeableMob extends PathfinderMob {
    private static final int BABY_START_AGE = -24000;
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6162_() {
        return this.age < 0;
    }

    /** setBaby */
    public void m_6863_(boolean baby) {
        this.age = baby ? BABY_START_AGE : 0;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().m_5776_() && this.age < 0) {
            this.age++;
        }
    }
}

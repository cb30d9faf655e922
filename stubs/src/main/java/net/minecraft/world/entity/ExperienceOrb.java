// Stand-in for the game's ExperienceOrb (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A drop of experience: it falls and vanishes after five minutes (no experience is kept). */
public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        this.m_6034_(x, y, z);
        this.m_146867_();
        this.value = value;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.03, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_();
        float friction = this.m_20096_() ? 0.6F * 0.98F : 0.98F;
        this.m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98, motion.f_82481_ * friction);
        if (++this.age >= LIFETIME) {
            this.m_146870_();
        }
    }
}

// Stand-in for the caves mod's DeepOneKnightEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A deep one knight: the armed deep one; it only comes up around noon. */
public class DeepOneKnightEntity extends DeepOneBaseEntity {

    public static final Animation ANIMATION_SCRATCH = Animation.create(22);
    public static final Animation ANIMATION_BITE = Animation.create(8);
    public static final Animation ANIMATION_THROW = Animation.create(20);

    public DeepOneKnightEntity(EntityType<? extends DeepOneKnightEntity> type, Level level) {
        super(type, level);
    }

    /** Whether the world's time of day is around noon (ticks 5000 to 7000 of the day). */
    public boolean isNoon() {
        long time = this.m_9236_().m_46468_() % 24000L;
        return time >= 5000L && time <= 7000L;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SCRATCH, ANIMATION_BITE, ANIMATION_THROW};
    }
}

// Stand-in for the caves mod's DeepOneKnightEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A deep one knight: the armed deep one. */
public class DeepOneKnightEntity extends DeepOneBaseEntity {

    public static final Animation ANIMATION_SCRATCH = Animation.create(22);
    public static final Animation ANIMATION_BITE = Animation.create(8);
    public static final Animation ANIMATION_THROW = Animation.create(20);

    public DeepOneKnightEntity(EntityType<? extends DeepOneKnightEntity> type, Level level) {
        super(type, level);
    }

    /** Whether this knight is named Noon (in any case). */
    public boolean isNoon() {
        return "Noon".equalsIgnoreCase(this.m_7755_().getString());
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SCRATCH, ANIMATION_BITE, ANIMATION_THROW};
    }
}

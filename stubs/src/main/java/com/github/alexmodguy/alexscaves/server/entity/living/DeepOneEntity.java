// Stand-in for the caves mod's DeepOneEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A deep one: it scratches, bites, throws and trades. */
public class DeepOneEntity extends DeepOneBaseEntity {

    public static final Animation ANIMATION_SCRATCH = Animation.create(22);
    public static final Animation ANIMATION_BITE = Animation.create(8);
    public static final Animation ANIMATION_THROW = Animation.create(20);
    private static final Animation ANIMATION_TRADE = Animation.create(60);

    public DeepOneEntity(EntityType<? extends DeepOneEntity> type, Level level) {
        super(type, level);
    }

    /** The animation this deep one plays while trading. */
    public Animation getTradingAnimation() {
        return ANIMATION_TRADE;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SCRATCH, ANIMATION_BITE, ANIMATION_THROW, ANIMATION_TRADE};
    }
}

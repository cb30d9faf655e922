// Stand-in for the caves mod's DeepOneMageEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A deep one mage: it casts water bolts and waves. */
public class DeepOneMageEntity extends DeepOneBaseEntity {

    public static final Animation ANIMATION_ATTACK = Animation.create(25);
    public static final Animation ANIMATION_SPIN = Animation.create(70);

    public DeepOneMageEntity(EntityType<? extends DeepOneMageEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_ATTACK, ANIMATION_SPIN};
    }
}

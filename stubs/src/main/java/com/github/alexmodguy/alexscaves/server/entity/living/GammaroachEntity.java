// Stand-in for the caves mod's GammaroachEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A gammaroach: a radioactive roach that rams and sprays. */
public class GammaroachEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_RAM = Animation.create(25);
    public static final Animation ANIMATION_SPRAY = Animation.create(40);

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public GammaroachEntity(EntityType<? extends GammaroachEntity> type, Level level) {
        super(type, level);
    }

    /** tick */
    @Override
    public void m_8119_() {
        // In this stub, tick only runs the parent tick and the Citadel animation step. The mod's
        // gammaroach does more of its own work each tick.
        super.m_8119_();
        AnimationHandler.INSTANCE.updateAnimations(this);
    }

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_RAM, ANIMATION_SPRAY};
    }
}

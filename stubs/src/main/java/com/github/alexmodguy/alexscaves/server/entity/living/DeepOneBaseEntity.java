// Stand-in for the caves mod's DeepOneBaseEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.ai.DeepOneReactToPlayerGoal;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** What all deep ones share: animations, swimming and their bob pitch. */
public abstract class DeepOneBaseEntity extends PathfinderMob implements IAnimatedEntity {

    private boolean deepOneSwimming;

    private float fishPitch;
    private float prevFishPitch;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    protected DeepOneBaseEntity(EntityType<? extends DeepOneBaseEntity> type, Level level) {
        super(type, level);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        // This stub registers only this one goal, at priority 2. The mod's deep ones register many
        // more.
        this.f_21345_.m_25352_(2, new DeepOneReactToPlayerGoal(this));
    }

    public void setDeepOneSwimming(boolean deepOneSwimming) {
        this.deepOneSwimming = deepOneSwimming;
    }

    /** tick */
    @Override
    public void m_8119_() {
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
}

// Stand-in for the caves mod's BrainiacEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A brainiac: it carries a waste barrel, throws it, and licks with a long tongue. */
public class BrainiacEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_SMASH = Animation.create(20);
    public static final Animation ANIMATION_BITE = Animation.create(25);
    public static final Animation ANIMATION_THROW_BARREL = Animation.create(30);
    public static final Animation ANIMATION_DRINK_BARREL = Animation.create(75);

    private boolean hasBarrel = true;
    private int lickTicks;
    private int tongueTargetId = -1;

    private float raiseArmsAmount;
    private float prevRaiseArmsAmount;
    private float raiseLeftArmAmount;
    private float prevLeftArmAmount;
    private float shootTongueAmount;
    private float prevShootTongueAmount;
    private float lastTongueDistance;
    private float prevLastTongueDistance;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public BrainiacEntity(EntityType<? extends BrainiacEntity> type, Level level) {
        super(type, level);
    }

    public boolean hasBarrel() {
        return hasBarrel;
    }

    public void setHasBarrel(boolean hasBarrel) {
        this.hasBarrel = hasBarrel;
    }

    public void setLickTicks(int lickTicks) {
        this.lickTicks = lickTicks;
    }

    public void setTongueTargetId(int tongueTargetId) {
        this.tongueTargetId = tongueTargetId;
    }

    /** tick */
    @Override
    public void m_8119_() {
        // This stub's tick only advances the Citadel animation and never moves the arm and tongue
        // amounts, so they stay at zero, unlike the caves mod, whose tick eases those amounts from
        // tick to tick.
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
        return new Animation[]{ANIMATION_SMASH, ANIMATION_BITE, ANIMATION_THROW_BARREL, ANIMATION_DRINK_BARREL};
    }
}

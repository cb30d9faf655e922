// Stand-in for the caves mod's UnderzealotEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * An underzealot: a digging cultist that carries victims off, prays over them
 * and sacrifices them.
 */
public class UnderzealotEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_ATTACK_0 = Animation.create(15);
    public static final Animation ANIMATION_ATTACK_1 = Animation.create(15);
    public static final Animation ANIMATION_BREAKTORCH = Animation.create(15);

    /** Ticks before it may call its cloud again. */
    public int cloudCooldown;
    /** Ticks before it may take another sacrifice. */
    public int sacrificeCooldown;
    /** Ticks left of its idle digging. */
    private int idleDiggingFor;
    /** How long it digs idly when told to. */
    private static final int IDLE_DIGGING_TIME = 40;

    private boolean praying;
    private boolean carrying;
    private boolean packFollower;
    private BlockPos particlePos;
    private int worshipTime;

    private float buriedProgress;
    private float prevBuriedProgress;
    private float carryingProgress;
    private float prevCarryingProgress;
    private float prayingProgress;
    private float prevPrayingProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public UnderzealotEntity(EntityType<? extends UnderzealotEntity> type, Level level) {
        super(type, level);
    }

    public boolean isPraying() {
        return praying;
    }

    public void setPraying(boolean praying) {
        this.praying = praying;
    }

    /** Whether it carries a victim: one is on its back. */
    public boolean isCarrying() {
        return carrying || this.m_20160_();
    }

    public boolean isPackFollower() {
        return packFollower;
    }

    public void setParticlePos(BlockPos particlePos) {
        this.particlePos = particlePos;
    }

    public int getWorshipTime() {
        return worshipTime;
    }

    /** Whether it is dug into the ground. */
    public boolean isBuried() {
        return idleDiggingFor > 0;
    }

    /** Starts digging into the ground for a while. */
    public void triggerIdleDigging() {
        idleDiggingFor = IDLE_DIGGING_TIME;
    }

    /** jumpFromGround */
    @Override
    public void m_6135_() {
        super.m_6135_();
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (cloudCooldown > 0) {
            cloudCooldown--;
        }
        if (sacrificeCooldown > 0) {
            sacrificeCooldown--;
        }
        if (idleDiggingFor > 0) {
            idleDiggingFor--;
        }
        worshipTime = praying ? worshipTime + 1 : 0;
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
        return new Animation[]{ANIMATION_ATTACK_0, ANIMATION_ATTACK_1, ANIMATION_BREAKTORCH};
    }
}

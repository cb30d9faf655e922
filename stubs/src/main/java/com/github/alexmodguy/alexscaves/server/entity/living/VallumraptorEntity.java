// Stand-in for the caves mod's VallumraptorEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A vallumraptor: a small pack raptor that calls, leaps and grabs. */
public class VallumraptorEntity extends DinosaurEntity implements IAnimatedEntity {

    public static final Animation ANIMATION_CALL_1 = Animation.create(15);
    public static final Animation ANIMATION_CALL_2 = Animation.create(25);
    public static final Animation ANIMATION_SCRATCH_1 = Animation.create(20);
    public static final Animation ANIMATION_SCRATCH_2 = Animation.create(20);
    public static final Animation ANIMATION_SHAKE = Animation.create(40);
    public static final Animation ANIMATION_STARTLEAP = Animation.create(20);
    public static final Animation ANIMATION_MELEE_BITE = Animation.create(15);
    public static final Animation ANIMATION_MELEE_SLASH_1 = Animation.create(15);
    public static final Animation ANIMATION_MELEE_SLASH_2 = Animation.create(15);
    public static final Animation ANIMATION_GRAB = Animation.create(40);

    public float relaxedProgress;
    public float prevRelaxedProgress;

    private boolean elder;
    private boolean leaping;
    private float puzzledHeadRot;
    private int relaxedForTime;
    private boolean running;

    private float leapProgress;
    private float prevLeapProgress;
    private float tailYaw;
    private float prevTailYaw;
    private float prevPuzzleHeadRot;
    private float runProgress;
    private float prevRunProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public VallumraptorEntity(EntityType<? extends VallumraptorEntity> type, Level level) {
        super(type, level);
    }

    public void setElder(boolean elder) {
        this.elder = elder;
    }

    public void setLeaping(boolean leaping) {
        this.leaping = leaping;
    }

    public void setPuzzledHeadRot(float puzzledHeadRot) {
        this.puzzledHeadRot = puzzledHeadRot;
    }

    public void setRelaxedForTime(int relaxedForTime) {
        this.relaxedForTime = relaxedForTime;
    }

    public void setRunning(boolean running) {
        this.running = running;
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

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_CALL_1, ANIMATION_CALL_2, ANIMATION_SCRATCH_1, ANIMATION_SCRATCH_2, ANIMATION_SHAKE, ANIMATION_STARTLEAP, ANIMATION_MELEE_BITE, ANIMATION_MELEE_SLASH_1, ANIMATION_MELEE_SLASH_2, ANIMATION_GRAB};
    }
}

// Stand-in for the caves mod's ForsakenEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A forsaken: a huge blind beast that slashes, smashes, leaps and screams. */
public class ForsakenEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_LEFT_SLASH = Animation.create(33);
    public static final Animation ANIMATION_RIGHT_SLASH = Animation.create(33);
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_GROUND_SMASH = Animation.create(30);
    public static final Animation ANIMATION_LEFT_PICKUP = Animation.create(48);
    public static final Animation ANIMATION_RIGHT_PICKUP = Animation.create(48);
    public static final Animation ANIMATION_SONIC_BLAST = Animation.create(45);
    public static final Animation ANIMATION_SONIC_ATTACK = Animation.create(35);
    public static final Animation ANIMATION_SUMMON = Animation.create(60);
    public static final Animation ANIMATION_PREPARE_JUMP = Animation.create(15);

    /**
     * This stub builds the leg solver but never updates it, because its tick does not call it. The
     * mod's forsaken moves its legs with it.
     */
    public final LuxtructosaurusLegSolver legSolver = new LuxtructosaurusLegSolver(0.0F, 1.5F, 1.2F, 1.5F, 1.2F);

    private boolean running;

    /**
     * Nothing advances these progress values in this stub, so they stay at zero. The mod's tick
     * moves them with running, leaping and raised arms.
     */
    private float raiseLeftArmProgress;
    private float prevRaiseLeftArmProgress;
    private float raiseRightArmProgress;
    private float prevRaiseRightArmProgress;
    private float runProgress;
    private float prevRunProgress;
    private float leapProgress;
    private float prevLeapProgress;
    private float leapPitch;
    private float prevLeapPitch;
    private float darknessProgress;
    private float prevDarknessProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public ForsakenEntity(EntityType<? extends ForsakenEntity> type, Level level) {
        super(type, level);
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
        return new Animation[]{ANIMATION_LEFT_SLASH, ANIMATION_RIGHT_SLASH, ANIMATION_BITE, ANIMATION_GROUND_SMASH, ANIMATION_LEFT_PICKUP, ANIMATION_RIGHT_PICKUP, ANIMATION_SONIC_BLAST, ANIMATION_SONIC_ATTACK, ANIMATION_SUMMON, ANIMATION_PREPARE_JUMP};
    }
}

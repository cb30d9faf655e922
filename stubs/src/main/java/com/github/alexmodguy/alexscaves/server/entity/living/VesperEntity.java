// Stand-in for the caves mod's VesperEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.UnderzealotSacrifice;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A vesper: a bat-like flier that hangs from ceilings, and a sacrifice underzealots carry off. */
public class VesperEntity extends PathfinderMob implements IAnimatedEntity, UnderzealotSacrifice {

    public static final Animation ANIMATION_BITE = Animation.create(15);

    private boolean flying;
    private boolean hanging;

    private float flyProgress;
    private float prevFlyProgress;
    private float sleepProgress;
    private float prevSleepProgress;
    private float groundProgress;
    private float prevGroundProgress;
    private float flightPitch;
    private float prevFlightPitch;
    private float flightRoll;
    private float prevFlightRoll;
    private float capturedProgress;
    private float prevCapturedProgress;
    /**
     * Ticks until the sacrifice an underzealot started on it (0 for none): only kept, as no stand-in
     * underzealot carries a mob off to sacrifice it.
     */
    private int sacrificeIn;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public VesperEntity(EntityType<? extends VesperEntity> type, Level level) {
        super(type, level);
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public void setHanging(boolean hanging) {
        this.hanging = hanging;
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
        return new Animation[]{ANIMATION_BITE};
    }

    @Override
    public void triggerSacrificeIn(int ticks) {
        this.sacrificeIn = ticks;
    }
}

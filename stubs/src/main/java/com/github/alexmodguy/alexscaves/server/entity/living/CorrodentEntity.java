// Stand-in for the caves mod's CorrodentEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * A corrodent: a burrowing rodent. It keeps a trail of its past dig pitch and yaw for its body
 * segments. It fears light: on the server it is afraid while the block light where it stands is
 * above {@link #FEAR_LIGHT}.
 */
public class CorrodentEntity extends PathfinderMob implements IAnimatedEntity {

    /** Block light above which it is afraid (7, half the 0-15 scale). */
    private static final int FEAR_LIGHT = 7;

    public static final Animation ANIMATION_BITE = Animation.create(15);

    /** Ring buffer of {pitch, yaw} per tick; {@link #trailPointer} is the newest row, -1 before the first. */
    private final float[][] trailTransformations = new float[64][2];
    private int trailPointer = -1;
    private float fakeYRot;

    private boolean afraid;
    private boolean digging;
    private float digPitch;

    private float digProgress;
    private float prevDigProgress;
    private float fearProgress;
    private float prevFearProgress;
    private float prevDigPitch;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public CorrodentEntity(EntityType<? extends CorrodentEntity> type, Level level) {
        super(type, level);
    }

    public boolean isAfraid() {
        return afraid;
    }

    public void setAfraid(boolean afraid) {
        this.afraid = afraid;
    }

    public void setDigging(boolean digging) {
        this.digging = digging;
    }

    public float getDigPitch() {
        return digPitch;
    }

    public void setDigPitch(float digPitch) {
        this.digPitch = digPitch;
    }

    /**
     * The {@code index} value (0 pitch, 1 yaw) of the trail row {@code back} ticks old, blended
     * from the row one tick older by {@code partialTick} (at 1 it is the row {@code back} ticks old).
     */
    public float getTrailTransformation(int back, int index, float partialTick) {
        if (trailPointer < 0) {
            return index == 0 ? digPitch : this.f_20883_;
        }
        int len = trailTransformations.length;
        float older = trailTransformations[Math.floorMod(trailPointer - back - 1, len)][index];
        float newer = trailTransformations[Math.floorMod(trailPointer - back, len)][index];
        return index == 1 ? older + Mth.m_14177_(newer - older) * partialTick : older + (newer - older) * partialTick;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            afraid = this.m_9236_().m_45517_(LightLayer.BLOCK, this.m_20183_()) > FEAR_LIGHT;
        }
        prevDigPitch = digPitch;
        if (trailPointer == -1) {
            fakeYRot = this.f_20883_;
            for (float[] row : trailTransformations) {
                row[0] = digPitch;
                row[1] = fakeYRot;
            }
        }
        fakeYRot = Mth.m_14148_(fakeYRot, this.f_20883_, 10.0F);
        trailPointer = (trailPointer + 1) % trailTransformations.length;
        trailTransformations[trailPointer][0] = digPitch;
        trailTransformations[trailPointer][1] = fakeYRot;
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
}

// Stand-in for the caves mod's HullbreakerEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import java.util.Arrays;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

/**
 * A hullbreaker: the giant deep-sea predator. Its body is a head and four tail pieces,
 * laid out each tick along a buffer of its past body yaws.
 */
public class HullbreakerEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_BITE = Animation.create(20);
    public static final Animation ANIMATION_BASH = Animation.create(25);

    public final HullbreakerPartEntity headPart;
    public final HullbreakerPartEntity tail1Part;
    public final HullbreakerPartEntity tail2Part;
    public final HullbreakerPartEntity tail3Part;
    public final HullbreakerPartEntity tail4Part;
    private final HullbreakerPartEntity[] allParts;
    /** Ring buffer of past body yaws; {@link #yawPointer} is the newest, -1 before the first. */
    private final float[] yawBuffer = new float[128];
    private int yawPointer = -1;

    private int interestLevel;

    private float fishPitch;
    private float prevFishPitch;
    private float landProgress;
    private float prevLandProgress;
    private float pulseAmount;
    private float prevPulseAmount;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public HullbreakerEntity(EntityType<? extends HullbreakerEntity> type, Level level) {
        super(type, level);
        this.headPart = new HullbreakerPartEntity(this, 3.0F, 2.0F);
        this.tail1Part = new HullbreakerPartEntity(this, 2.0F, 2.0F);
        this.tail2Part = new HullbreakerPartEntity(this, 2.0F, 1.5F);
        this.tail3Part = new HullbreakerPartEntity(this, 2.5F, 1.5F);
        this.tail4Part = new HullbreakerPartEntity(this, 1.5F, 1.0F);
        this.allParts = new HullbreakerPartEntity[]{headPart, tail1Part, tail2Part, tail3Part, tail4Part};
    }

    public int getInterestLevel() {
        return interestLevel;
    }

    public void setInterestLevel(int interestLevel) {
        this.interestLevel = interestLevel;
    }

    /** The body parts (Forge's multipart hook). */
    public PartEntity<?>[] getParts() {
        return allParts;
    }

    /** The body yaw {@code back} ticks ago. */
    private float yawAgo(int back) {
        return yawPointer < 0 ? this.f_20883_ : yawBuffer[Math.floorMod(yawPointer - back, yawBuffer.length)];
    }

    /** Puts the head in front and each tail piece behind the one before, along past headings. */
    private void tickMultipart() {
        float rad = this.f_20883_ * ((float) Math.PI / 180F);
        headPart.m_6034_(this.m_20185_() - Mth.m_14031_(rad) * 3.0D, this.m_20186_(), this.m_20189_() + Mth.m_14089_(rad) * 3.0D);
        double x = this.m_20185_();
        double z = this.m_20189_();
        HullbreakerPartEntity[] tail = {tail1Part, tail2Part, tail3Part, tail4Part};
        for (int i = 0; i < tail.length; i++) {
            float yaw = yawAgo((i + 1) * 4) * ((float) Math.PI / 180F);
            x += Mth.m_14031_(yaw) * 3.0D;
            z -= Mth.m_14089_(yaw) * 3.0D;
            tail[i].m_6034_(x, this.m_20186_(), z);
        }
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (yawPointer == -1) {
            Arrays.fill(yawBuffer, this.f_20883_);
        }
        yawPointer = (yawPointer + 1) % yawBuffer.length;
        yawBuffer[yawPointer] = this.f_20883_;
        tickMultipart();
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
        return new Animation[]{ANIMATION_BITE, ANIMATION_BASH};
    }
}

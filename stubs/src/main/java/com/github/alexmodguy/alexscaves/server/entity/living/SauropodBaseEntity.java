// Stand-in for the caves mod's SauropodBaseEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import java.util.Arrays;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * What the giant sauropods share: their animations, a body of part entities (head, neck
 * and tail pieces) laid out each tick by {@code tickMultipart}, and a leg solver.
 */
public abstract class SauropodBaseEntity extends DinosaurEntity implements IAnimatedEntity {

    public static final Animation ANIMATION_SPEAK = Animation.create(15);
    public static final Animation ANIMATION_STOMP = Animation.create(50);
    public static final Animation ANIMATION_LEFT_KICK = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_KICK = Animation.create(20);
    public static final Animation ANIMATION_LEFT_WHIP = Animation.create(40);
    public static final Animation ANIMATION_RIGHT_WHIP = Animation.create(40);
    public static final Animation ANIMATION_EAT_LEAVES = Animation.create(100);
    public static final Animation ANIMATION_ROAR = Animation.create(60);
    public static final Animation ANIMATION_SPEW_FLAMES = Animation.create(80);
    public static final Animation ANIMATION_JUMP = Animation.create(45);
    public static final Animation ANIMATION_EPIC_DEATH = Animation.create(120);

    public final SauropodPartEntity neckPart1;
    public final SauropodPartEntity neckPart2;
    public final SauropodPartEntity neckPart3;
    public final SauropodPartEntity headPart;
    public final SauropodPartEntity tailPart1;
    public final SauropodPartEntity tailPart2;
    public final SauropodPartEntity tailPart3;
    private final SauropodPartEntity[] allParts;
    public final LuxtructosaurusLegSolver legSolver = new LuxtructosaurusLegSolver(0.2F, 2.0F, 1.2F, 1.9F, 2.0F);
    /** True while the body turns quickly (it then leans its neck and tail). */
    public boolean turningFast;

    private float walkAnimPosition;
    private float prevWalkAnimPosition;
    private float walkAnimSpeed;
    private float prevWalkAnimSpeed;
    private float legBackAmount;
    private float prevLegBackAmount;
    protected float raiseArmsAmount;
    private float prevRaiseArmsAmount;
    private float lastYawBeforeWhip;
    private final float[] yawBuffer = new float[128];
    private int yawPointer = -1;
    private float neckXRot;
    private float neckYRot;
    private float tailXRot;
    private float tailYRot;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    protected SauropodBaseEntity(EntityType<? extends SauropodBaseEntity> type, Level level) {
        super(type, level);
        this.neckPart1 = new SauropodPartEntity(this, 3.0F, 3.0F);
        this.neckPart2 = new SauropodPartEntity(this, 2.0F, 2.0F);
        this.neckPart3 = new SauropodPartEntity(this, 2.0F, 1.5F);
        this.headPart = new SauropodPartEntity(this, 2.0F, 2.0F);
        this.tailPart1 = new SauropodPartEntity(this, 3.0F, 2.0F);
        this.tailPart2 = new SauropodPartEntity(this, 2.5F, 1.5F);
        this.tailPart3 = new SauropodPartEntity(this, 2.0F, 1.0F);
        this.allParts = new SauropodPartEntity[]{neckPart1, neckPart2, neckPart3, headPart, tailPart1, tailPart2, tailPart3};
    }

    /** The body parts (Forge's multipart hook). */
    public PartEntity<?>[] getParts() {
        return allParts;
    }

    /** Arms (front legs) rise while it reaches up for leaves. */
    public boolean shouldRaiseArms() {
        return this.getAnimation() == ANIMATION_EAT_LEAVES;
    }

    /**
     * Chains the neck and head forward and the tail back from the body's middle, each piece hanging
     * off the one before it, turned by a quarter of the neck's (a third of the tail's) yaw more than
     * the piece before and pitched by that share; the neck and tail ease toward their targets each
     * tick, following the head's yaw and trailing the body's turns by 10 and 20 ticks.
     */
    private void tickMultipart() {
        float yaw = this.f_20883_;
        if (yawPointer == -1) {
            Arrays.fill(yawBuffer, yaw);
        }
        yawPointer = (yawPointer + 1) % yawBuffer.length;
        yawBuffer[yawPointer] = yaw;
        Animation anim = this.getAnimation();
        int tick = this.getAnimationTick();
        boolean whip = anim == ANIMATION_LEFT_WHIP || anim == ANIMATION_RIGHT_WHIP;
        boolean roar = anim == ANIMATION_ROAR && tick < 50;
        boolean spew = anim == ANIMATION_SPEW_FLAMES && tick < 70;
        float neckSpeed = (turningFast ? 30.0F : 0.0F) + (spew ? 40.0F : roar || whip ? 30.0F : 10.0F);
        float tailSpeed = (turningFast ? 30.0F : 0.0F) + (whip ? 30.0F : 10.0F);
        neckXRot = Mth.m_14148_(neckXRot, targetNeckXRot(), neckSpeed) % 360.0F;
        float neckYTarget = roar ? (float) Math.sin(tick * 0.2F) * 40.0F : spew ? (float) Math.sin(tick * 0.15F) * 40.0F
                : this.f_20885_ - yaw + yawTicksAgo(10) - yaw;
        neckYRot = Mth.m_14148_(neckYRot, neckYTarget, neckSpeed) % 360.0F;
        tailXRot = Mth.m_14148_(tailXRot, roar ? -20.0F : whip ? (tick > 20 ? -20.0F : 20.0F) : 0.0F, tailSpeed) % 360.0F;
        float whipSide = anim == ANIMATION_LEFT_WHIP ? 1.0F : -1.0F;
        tailYRot = Mth.m_14148_(tailYRot, whip ? whipSide * (tick > 24 ? 70.0F : -70.0F) : yawTicksAgo(20) - yaw, tailSpeed) % 360.0F;
        float lift = 0.0F;
        if (anim == ANIMATION_STOMP) {
            lift = 4.0F * ACMath.smin((float) Math.sin(Mth.m_14036_(tick + 1.0F, 0.0F, 30.0F) / 30.0F * Math.PI) * 2.0F, 1.0F, 0.1F);
        }
        Vec3 center = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5F - bodyLowering(), 0.0D);
        Vec3 neck = placePart(neckPart1, center, new Vec3(0.0D, 2.0F + lift, 5.0F - lift), neckXRot / 4.0F, neckYRot / 4.0F, 1);
        neck = placePart(neckPart2, neck, new Vec3(0.0D, 0.0D, 2.5D), neckXRot / 4.0F, neckYRot / 4.0F, 2);
        neck = placePart(neckPart3, neck, new Vec3(0.0D, 0.0D, 2.0D), neckXRot / 4.0F, neckYRot / 4.0F, 3);
        placePart(headPart, neck, new Vec3(0.0D, 0.0D, 2.5D), neckXRot / 4.0F, neckYRot / 4.0F, 4);
        Vec3 tail = placePart(tailPart1, center, new Vec3(0.0D, -0.5D, -3.5D), tailXRot / 3.0F, tailYRot / 3.0F, 1);
        tail = placePart(tailPart2, tail, new Vec3(0.0D, -0.25D, -3.25D), tailXRot / 3.0F, tailYRot / 3.0F, 2);
        placePart(tailPart3, tail, new Vec3(0.0D, 0.0D, -2.5D), tailXRot / 3.0F, tailYRot / 3.0F, 3);
    }

    /** The neck's pitch target in degrees (negative raises it): high while roaring, low while stomping or spewing flames. */
    protected float targetNeckXRot() {
        int tick = this.getAnimationTick();
        if (this.getAnimation() == ANIMATION_ROAR && tick < 50) {
            return -140.0F;
        } else if (this.getAnimation() == ANIMATION_STOMP && tick <= 30) {
            return 30.0F;
        } else if (this.getAnimation() == ANIMATION_SPEW_FLAMES && tick < 70) {
            return 60.0F + (float) Math.sin(tick * 0.4F) * 10.0F;
        }
        return -30.0F;
    }

    /** How far the body's middle sits below half its height (none here). */
    protected float bodyLowering() {
        return 0.0F;
    }

    private float yawTicksAgo(int ticks) {
        return yawBuffer[Math.floorMod(yawPointer - ticks, yawBuffer.length)];
    }

    /**
     * Centers a part at {@code offset} from {@code from}, the offset turned by {@code xStep} pitch and
     * {@code steps} times {@code yStep} yaw past the body's; the part turns by one step of each.
     */
    private Vec3 placePart(SauropodPartEntity part, Vec3 from, Vec3 offset, float xStep, float yStep, int steps) {
        float rad = (float) Math.PI / 180.0F;
        Vec3 at = from.m_82549_(offset.m_82496_(-xStep * rad).m_82524_(-(this.f_20883_ + yStep * steps) * rad));
        part.m_6034_(at.f_82479_, at.f_82480_ - part.m_20206_() * 0.5F, at.f_82481_);
        part.m_146922_(this.f_20883_ + yStep);
        part.m_146926_(xStep);
        return at;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevRaiseArmsAmount = raiseArmsAmount;
        if (shouldRaiseArms() && raiseArmsAmount < 5.0F) {
            raiseArmsAmount++;
        } else if (!shouldRaiseArms() && raiseArmsAmount > 0.0F) {
            raiseArmsAmount--;
        }
        legSolver.update(this, this.f_20883_, this.m_6134_());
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
        return new Animation[]{ANIMATION_SPEAK, ANIMATION_STOMP, ANIMATION_LEFT_KICK, ANIMATION_RIGHT_KICK, ANIMATION_LEFT_WHIP, ANIMATION_RIGHT_WHIP, ANIMATION_EAT_LEAVES, ANIMATION_ROAR, ANIMATION_SPEW_FLAMES, ANIMATION_JUMP, ANIMATION_EPIC_DEATH};
    }
}

// Stand-in for the caves mod's SauropodBaseEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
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
    private float raiseArmsAmount;
    private float prevRaiseArmsAmount;
    private float lastYawBeforeWhip;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    protected SauropodBaseEntity(EntityType<? extends SauropodBaseEntity> type, Level level) {
        super(type, level);
        this.neckPart1 = new SauropodPartEntity(this, 2.0F, 2.0F);
        this.neckPart2 = new SauropodPartEntity(this, 1.5F, 1.5F);
        this.neckPart3 = new SauropodPartEntity(this, 1.5F, 1.5F);
        this.headPart = new SauropodPartEntity(this, 2.0F, 2.0F);
        this.tailPart1 = new SauropodPartEntity(this, 2.0F, 2.0F);
        this.tailPart2 = new SauropodPartEntity(this, 1.5F, 1.5F);
        this.tailPart3 = new SauropodPartEntity(this, 1.0F, 1.0F);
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

    /** Lays the neck, head and tail out along the body's heading. */
    private void tickMultipart() {
        placePart(neckPart1, 3.0D, 3.5D);
        placePart(neckPart2, 4.5D, 5.0D);
        placePart(neckPart3, 5.5D, 6.5D);
        placePart(headPart, 6.5D, 7.5D);
        placePart(tailPart1, -3.0D, 3.0D);
        placePart(tailPart2, -5.0D, 2.5D);
        placePart(tailPart3, -6.5D, 2.0D);
    }

    /** Puts a part {@code forward} blocks ahead of and {@code up} blocks above the body (scaled), facing the body's way. */
    private void placePart(PartEntity<?> part, double forward, double up) {
        float scale = this.m_6134_();
        float rad = this.f_20883_ * ((float) Math.PI / 180F);
        part.m_6034_(this.m_20185_() - Mth.m_14031_(rad) * forward * scale, this.m_20186_() + up * scale,
                this.m_20189_() + Mth.m_14089_(rad) * forward * scale);
        part.m_146922_(this.f_20883_);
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

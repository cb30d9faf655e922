// Stand-in for the caves mod's GingerbreadManEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A gingerbread man: it swings, dances, sits, waves and may lose its limbs. It goes after whoever
 * hurts it (its target).
 */
public class GingerbreadManEntity extends PathfinderMob implements PossessedByLicowitch, IAnimatedEntity {

    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(GingerbreadManEntity.class, EntityDataSerializers.f_135028_);

    public static final Animation ANIMATION_SWING_LEFT = Animation.create(15);
    public static final Animation ANIMATION_SWING_RIGHT = Animation.create(15);
    public static final Animation ANIMATION_IDLE_JUMP = Animation.create(20);
    public static final Animation ANIMATION_IDLE_FALL_OVER = Animation.create(40);
    public static final Animation ANIMATION_IDLE_WAVE_LEFT = Animation.create(30);
    public static final Animation ANIMATION_IDLE_WAVE_RIGHT = Animation.create(30);

    public float danceProgress;
    public float prevDanceProgress;
    public float carryItemProgress;
    public float prevCarryItemProgress;
    /** Lost limbs: left arm, right arm, left leg, right leg. */
    private final boolean[] lostLimbs = new boolean[4];

    private boolean dancing;
    private boolean sitting;
    private int variant;

    private float sitProgress;
    private float prevSitProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public GingerbreadManEntity(EntityType<? extends GingerbreadManEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public boolean isDancing() {
        return dancing;
    }

    public void setDancing(boolean dancing) {
        this.dancing = dancing;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    /** Marks the left or right arm or leg as lost or not. */
    public void setLostLimb(boolean left, boolean arm, boolean lost) {
        lostLimbs[(arm ? 0 : 2) + (left ? 0 : 1)] = lost;
    }

    /** hurt: the one that hurt it becomes its target. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            this.m_6710_(attacker);
        }
        return hurt;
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
        return new Animation[]{ANIMATION_SWING_LEFT, ANIMATION_SWING_RIGHT, ANIMATION_IDLE_JUMP, ANIMATION_IDLE_FALL_OVER, ANIMATION_IDLE_WAVE_LEFT, ANIMATION_IDLE_WAVE_RIGHT};
    }

    @Override
    public int getPossessedByLicowitchId() {
        return this.f_19804_.m_135370_(POSSESSED_BY_LICOWITCH_ID);
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.f_19804_.m_135381_(POSSESSED_BY_LICOWITCH_ID, id);
    }
}

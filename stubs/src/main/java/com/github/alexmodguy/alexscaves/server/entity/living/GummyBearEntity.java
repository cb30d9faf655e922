// Stand-in for the caves mod's GummyBearEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A gummy bear: a bear of one of the gummy colors. It sleeps, dances, fishes, holds a mob in
 * its mouth, and shows the colors of what it ate in its stomach.
 */
public class GummyBearEntity extends PathfinderMob implements PossessedByLicowitch, IAnimatedEntity {

    /** The entity id of the mob it holds in its mouth (-1 for none), synched so its clients draw it. */
    private static final EntityDataAccessor<Integer> HELD_MOB_ID = SynchedEntityData.m_135353_(GummyBearEntity.class, EntityDataSerializers.f_135028_);
    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(GummyBearEntity.class, EntityDataSerializers.f_135028_);

    public static final Animation ANIMATION_MAUL = Animation.create(25);
    public static final Animation ANIMATION_SWIPE = Animation.create(25);
    public static final Animation ANIMATION_FISH = Animation.create(35);
    public static final Animation ANIMATION_BACKSCRATCH = Animation.create(90);
    public static final Animation ANIMATION_EAT = Animation.create(40);

    public float danceProgress;
    public float prevDanceProgress;
    public float sleepProgress;
    public float prevSleepProgress;
    /** How much the stomach shows through, 0 to 1. */
    public float stomachAlpha;
    public float prevStomachAlpha;

    private GummyColors gummyColor = GummyColors.RED;
    private boolean bearSleeping;
    private float stomachRed;
    private float stomachGreen;
    private float stomachBlue;

    private float sitProgress;
    private float prevSitProgress;
    private float standProgress;
    private float prevStandProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public GummyBearEntity(EntityType<? extends GummyBearEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(HELD_MOB_ID, -1);
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public GummyColors getGummyColor() {
        return gummyColor;
    }

    public void setGummyColor(GummyColors gummyColor) {
        this.gummyColor = gummyColor;
    }

    public int getHeldMobId() {
        return this.f_19804_.m_135370_(HELD_MOB_ID);
    }

    public void setHeldMobId(int heldMobId) {
        this.f_19804_.m_135381_(HELD_MOB_ID, heldMobId);
    }

    public boolean isBearSleeping() {
        return bearSleeping;
    }

    public void setStomachRed(float stomachRed) {
        this.stomachRed = stomachRed;
    }

    public void setStomachGreen(float stomachGreen) {
        this.stomachGreen = stomachGreen;
    }

    public void setStomachBlue(float stomachBlue) {
        this.stomachBlue = stomachBlue;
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
        return new Animation[]{ANIMATION_MAUL, ANIMATION_SWIPE, ANIMATION_FISH, ANIMATION_BACKSCRATCH, ANIMATION_EAT};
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

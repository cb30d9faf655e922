// Stand-in for the caves mod's CaniacEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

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

/** A caniac: a candy-cane armed runner that lunges at its prey. */
public class CaniacEntity extends PathfinderMob implements PossessedByLicowitch, IAnimatedEntity {

    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(CaniacEntity.class, EntityDataSerializers.f_135028_);

    public static final Animation ANIMATION_LUNGE = Animation.create(35);

    private boolean running;

    /**
     * None of these arm and run values change in this stub. In the mod's caniac, tick moves them
     * as it runs and lunges.
     */
    private float leftArmRot;
    private float prevLeftArmRot;
    private float rightArmRot;
    private float prevRightArmRot;
    private float runProgress;
    private float prevRunProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public CaniacEntity(EntityType<? extends CaniacEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** tick */
    @Override
    public void m_8119_() {
        // In this stub, tick only runs the parent tick and the Citadel animation step. None of the
        // mod's running or arm motion is computed.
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
        return new Animation[]{ANIMATION_LUNGE};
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

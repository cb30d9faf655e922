// Stand-in for the caves mod's GrottoceratopsEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A grottoceratops: a horned dinosaur that chews plants and swings its tail. */
public class GrottoceratopsEntity extends DinosaurEntity implements IAnimatedEntity {

    public static final Animation ANIMATION_SPEAK_1 = Animation.create(15);
    public static final Animation ANIMATION_SPEAK_2 = Animation.create(20);
    public static final Animation ANIMATION_CHEW_FROM_GROUND = Animation.create(60);
    public static final Animation ANIMATION_CHEW = Animation.create(40);
    public static final Animation ANIMATION_MELEE_RAM = Animation.create(20);
    public static final Animation ANIMATION_MELEE_TAIL_1 = Animation.create(20);
    public static final Animation ANIMATION_MELEE_TAIL_2 = Animation.create(20);

    private static final EntityDataAccessor<Float> TAIL_SWING_ROT = SynchedEntityData.m_135353_(GrottoceratopsEntity.class, EntityDataSerializers.f_135029_);

    private float prevTailSwingRot;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public GrottoceratopsEntity(EntityType<? extends GrottoceratopsEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TAIL_SWING_ROT, 0.0F);
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Nothing in this stub writes TAIL_SWING_ROT after it is defined, so this always copies 0,
        // whereas the caves mod's grottoceratops sets the tail swing while its tail attacks play.
        prevTailSwingRot = this.f_19804_.m_135370_(TAIL_SWING_ROT);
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
        return new Animation[]{ANIMATION_SPEAK_1, ANIMATION_SPEAK_2, ANIMATION_CHEW_FROM_GROUND, ANIMATION_CHEW, ANIMATION_MELEE_RAM, ANIMATION_MELEE_TAIL_1, ANIMATION_MELEE_TAIL_2};
    }
}

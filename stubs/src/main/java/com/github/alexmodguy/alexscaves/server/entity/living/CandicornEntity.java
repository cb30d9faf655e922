// Stand-in for the caves mod's CandicornEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** A candicorn: a tameable, saddleable candy unicorn that runs, leaps and charges with its horn. */
public class CandicornEntity extends TamableAnimal implements PossessedByLicowitch, IAnimatedEntity {

    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(CandicornEntity.class, EntityDataSerializers.f_135028_);

    public static final Animation ANIMATION_STAB = Animation.create(25);
    public static final Animation ANIMATION_BUCK = Animation.create(25);
    public static final Animation ANIMATION_NIBBLE_IDLE = Animation.create(40);
    public static final Animation ANIMATION_TAIL_FLICK_1 = Animation.create(15);
    public static final Animation ANIMATION_TAIL_FLICK_2 = Animation.create(15);

    /** Mane and particle colors of the variants. */
    private static final int[] VARIANT_COLORS = {0xFF8AD8, 0x8AD8FF, 0xFFE38A, 0xA6FF8A, 0xD2A6FF};

    private boolean charging;
    private boolean leaping;
    private boolean running;
    private float chargeYaw;
    private boolean saddled;
    private int variant;

    private float runProgress;
    private float prevRunProgress;
    private float leapProgress;
    private float prevLeapProgress;
    private float chargeProgress;
    private float prevChargeProgress;
    private float tailYaw;
    private float prevTailYaw;
    private float leapPitch;
    private float prevLeapPitch;
    private float vehicleProgress;
    private float prevVehicleProgress;
    private float maneAngle;
    private float prevManeAngle;
    private float sitProgress;
    private float prevSitProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public CandicornEntity(EntityType<? extends CandicornEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isLeaping() {
        return leaping;
    }

    public void setLeaping(boolean leaping) {
        this.leaping = leaping;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setChargeYaw(float chargeYaw) {
        this.chargeYaw = chargeYaw;
    }

    public void setSaddled(boolean saddled) {
        this.saddled = saddled;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    /** isSaddled */
    public boolean m_6254_() {
        return saddled;
    }

    /** The color of this candicorn's particles, by its variant. */
    public int getParticleColor() {
        return VARIANT_COLORS[Math.floorMod(variant, VARIANT_COLORS.length)];
    }

    /** tick */
    @Override
    public void m_8119_() {
        // This stub's tick only advances the Citadel animation and never steps the run, leap,
        // charge, sit, tail and mane values, so they stay at zero, unlike the caves mod, whose
        // tick moves them along with the candicorn's state.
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
        return new Animation[]{ANIMATION_STAB, ANIMATION_BUCK, ANIMATION_NIBBLE_IDLE, ANIMATION_TAIL_FLICK_1, ANIMATION_TAIL_FLICK_2};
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

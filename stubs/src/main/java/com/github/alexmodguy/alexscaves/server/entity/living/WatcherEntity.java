// Stand-in for the caves mod's WatcherEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.config.ACServerConfig;
import com.github.alexmodguy.alexscaves.server.entity.util.WatcherPossessionAccessor;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A watcher: a shadowy mob that possesses players it targets. A player it possessed gets a
 * time stamp in their persisted data, and cannot be possessed again until the configured cooldown
 * has passed ({@link #canPossessTargetEntity}).
 */
public class WatcherEntity extends PathfinderMob implements IAnimatedEntity {

    public static final Animation ANIMATION_ATTACK_0 = Animation.create(15);
    public static final Animation ANIMATION_ATTACK_1 = Animation.create(15);

    /** Key of the last-possessed time in a player's persisted data. */
    private static final String LAST_POSSESSED_TIME = "alexscaves_last_possessed_time";
    /** How near a target must be to be possessed, in blocks. */
    private static final double POSSESS_RANGE = 16.0D;

    private UUID possessedEntityUUID;
    private boolean running;
    private boolean shadeMode;

    private float runProgress;
    private float prevRunProgress;
    private float shadeProgress;
    private float prevShadeProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public WatcherEntity(EntityType<? extends WatcherEntity> type, Level level) {
        super(type, level);
    }

    /** registerGoals: it hunts the nearest player and hits it when in reach. */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public UUID getPossessedEntityUUID() {
        return possessedEntityUUID;
    }

    public void setPossessedEntityUUID(UUID possessedEntityUUID) {
        this.possessedEntityUUID = possessedEntityUUID;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setShadeMode(boolean shadeMode) {
        this.shadeMode = shadeMode;
    }

    /** Stamps the player's persisted data with the current game time as their last possession. */
    public static void setLastPossessedTimeFor(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(LAST_POSSESSED_TIME, player.m_9236_().m_46467_());
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /** The possessed entity, or null. */
    public Entity getPossessedEntity() {
        if (possessedEntityUUID == null) {
            return null;
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(possessedEntityUUID);
        }
        return this.m_9236_().m_46003_(possessedEntityUUID);
    }

    /** How much it runs rather than walks, 0 to 1. */
    public float getRunAmount(float partialTick) {
        return (prevRunProgress + (runProgress - prevRunProgress) * partialTick) / 5.0F;
    }

    /**
     * Only a player in survival or adventure mode can be possessed, and only once the cooldown
     * since their last possession has passed.
     */
    private boolean canPossessTargetEntity(Entity entity) {
        if (!(entity instanceof Player player) || !player.m_6084_() || player.m_5833_() || player.m_7500_()) {
            return false;
        }
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // A player never possessed has no stamp, and so no cooldown.
        return !persisted.m_128441_(LAST_POSSESSED_TIME) || this.m_9236_().m_46467_()
                - persisted.m_128454_(LAST_POSSESSED_TIME) >= AlexsCaves.COMMON_CONFIG.watcherPossessionCooldown.get();
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevRunProgress = runProgress;
        if (running && runProgress < 5.0F) {
            runProgress++;
        } else if (!running && runProgress > 0.0F) {
            runProgress--;
        }
        prevShadeProgress = shadeProgress;
        if (shadeMode && shadeProgress < 5.0F) {
            shadeProgress++;
        } else if (!shadeMode && shadeProgress > 0.0F) {
            shadeProgress--;
        }
        if (!this.m_9236_().f_46443_ && possessedEntityUUID != null) {
            Entity possessed = getPossessedEntity();
            if (possessed == null || !possessed.m_6084_() || possessed.m_20280_(this) > POSSESS_RANGE * POSSESS_RANGE) {
                if (possessed instanceof WatcherPossessionAccessor accessor) {
                    accessor.setPossessedByWatcher(false);
                }
                possessedEntityUUID = null;
            }
        } else if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            if (target != null && target.m_20280_(this) <= POSSESS_RANGE * POSSESS_RANGE && canPossessTargetEntity(target)) {
                possessedEntityUUID = target.m_20148_();
                setLastPossessedTimeFor((Player) target);
                ((WatcherPossessionAccessor) target).setPossessedByWatcher(true);
            }
        }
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
        return new Animation[]{ANIMATION_ATTACK_0, ANIMATION_ATTACK_1};
    }
}

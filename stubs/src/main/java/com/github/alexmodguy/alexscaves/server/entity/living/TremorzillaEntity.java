// Stand-in for the caves mod's TremorzillaEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.KaijuMob;
import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import java.util.Optional;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * A tremorzilla: the atomic kaiju. It stomps, bites, whips its tail and, once its back
 * spikes are down, fires a beam. Firing, spike progress, charge and the beam's end are synched
 * values; its stomps hurt what stands around ({@link #hurtEntitiesAround}) and push it away
 * ({@link #knockbackTarget}).
 */
public class TremorzillaEntity extends DinosaurEntity implements KaijuMob, IAnimatedEntity {

    public static final Animation ANIMATION_RIGHT_SCRATCH = Animation.create(35);
    public static final Animation ANIMATION_LEFT_SCRATCH = Animation.create(35);
    public static final Animation ANIMATION_RIGHT_STOMP = Animation.create(35);
    public static final Animation ANIMATION_LEFT_STOMP = Animation.create(35);
    public static final Animation ANIMATION_BITE = Animation.create(25);
    public static final Animation ANIMATION_RIGHT_TAIL = Animation.create(40);
    public static final Animation ANIMATION_LEFT_TAIL = Animation.create(40);
    public static final Animation ANIMATION_ROAR_1 = Animation.create(60);
    public static final Animation ANIMATION_ROAR_2 = Animation.create(60);
    public static final Animation ANIMATION_PREPARE_BREATH = Animation.create(20);
    public static final Animation ANIMATION_SPEAK = Animation.create(20);
    public static final Animation ANIMATION_CHEW = Animation.create(35);

    /** The caves mod's serializer for an optional position. */
    private static final EntityDataSerializer<Optional<Vec3>> OPTIONAL_VEC3 = new EntityDataSerializer<>() { };
    private static final EntityDataAccessor<Boolean> FIRING = SynchedEntityData.m_135353_(TremorzillaEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SPIKES_DOWN_PROGRESS = SynchedEntityData.m_135353_(TremorzillaEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.m_135353_(TremorzillaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<Vec3>> BEAM_END_POSITION = SynchedEntityData.m_135353_(TremorzillaEntity.class, OPTIONAL_VEC3);
    /** Tick of a stomp animation on which the foot lands. */
    private static final int STOMP_LAND_TICK = 10;
    /** How near a target must be to be stomped on, in blocks (at scale 1). */
    private static final double STOMP_REACH = 4.0D;
    public final TremorzillaPartEntity tailPart1;
    public final TremorzillaPartEntity tailPart2;
    public final TremorzillaPartEntity tailPart3;
    public final TremorzillaPartEntity tailPart4;
    public final TremorzillaPartEntity tailPart5;
    private final TremorzillaPartEntity[] allParts;
    public final LuxtructosaurusLegSolver legSolver = new LuxtructosaurusLegSolver(0.0F, 1.5F, 1.5F, 1.5F, 1.5F);
    /** Where the beam ends, as the client last knew it, and the tick before. */
    public Vec3 clientBeamEndPosition;
    public Vec3 prevClientBeamEndPosition;

    private float beamProgress;
    private float prevBeamProgress;
    private float clientSpikesDownAmount;
    private float prevClientSpikesDownAmount;
    private float lastYawBeforeWhip;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public TremorzillaEntity(EntityType<? extends TremorzillaEntity> type, Level level) {
        super(type, level);
        this.tailPart1 = new TremorzillaPartEntity(this, 3.0F, 3.0F);
        this.tailPart2 = new TremorzillaPartEntity(this, 2.5F, 2.0F);
        this.tailPart3 = new TremorzillaPartEntity(this, 2.5F, 1.5F);
        this.tailPart4 = new TremorzillaPartEntity(this, 1.5F, 1.5F);
        this.tailPart5 = new TremorzillaPartEntity(this, 1.0F, 1.0F);
        this.allParts = new TremorzillaPartEntity[]{tailPart1, tailPart2, tailPart3, tailPart4, tailPart5};
    }

    /** registerGoals: it hunts the nearest player. */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FIRING, false);
        this.f_19804_.m_135372_(SPIKES_DOWN_PROGRESS, 0.0F);
        this.f_19804_.m_135372_(CHARGE, 0);
        this.f_19804_.m_135372_(BEAM_END_POSITION, Optional.empty());
    }

    /**
     * How many of the six spike rows are down for a spike progress of 0 to 1, out of {@code max}: the
     * rows go down one after another, each easing out of its start (its share of the progress squared),
     * so the count sits just above a whole number for a while after it passes one.
     */
    public static float calculateSpikesDownAmount(float spikesDownProgress, float max) {
        float rows = Math.max(0.0F, Math.min(spikesDownProgress, 1.0F)) * max;
        int down = (int) rows;
        float lowering = rows - down;
        return down + lowering * lowering;
    }

    /** The beam's strength, 0 to 1, blended between the last two ticks. */
    public float getBeamProgress(float partialTick) {
        return (prevBeamProgress + (beamProgress - prevBeamProgress) * partialTick) / 5.0F;
    }

    /** Where the client sees the beam end, blended between the last two ticks; null without one. */
    public Vec3 getClientBeamEndPosition(float partialTick) {
        if (clientBeamEndPosition == null) {
            return null;
        }
        if (prevClientBeamEndPosition == null) {
            return clientBeamEndPosition;
        }
        return prevClientBeamEndPosition.m_82549_(clientBeamEndPosition.m_82546_(prevClientBeamEndPosition).m_82490_(partialTick));
    }

    /** The body parts (Forge's multipart hook). */
    public PartEntity<?>[] getParts() {
        return allParts;
    }

    /**
     * Hurts the living entities within {@code size} of {@code center} (a sphere, or a vertical
     * cylinder with {@code stretchY}) and pushes them away. Other kaiju are spared unless
     * {@code hurtsOtherKaiju}. Returns whether anything was hurt.
     */
    public boolean hurtEntitiesAround(Vec3 center, float size, float damageAmount, float knockbackAmount, boolean radioactive, boolean hurtsOtherKaiju, boolean stretchY) {
        AABB box = new AABB(center.m_82520_(-size, -size, -size), center.m_82520_(size, size, size));
        boolean hurtAny = false;
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_())) {
            if (this.m_7307_(living) || living.m_20275_(center.f_82479_, stretchY ? living.m_20186_() : center.f_82480_, center.f_82481_) > size * size) {
                continue;
            }
            if (!hurtsOtherKaiju && living instanceof KaijuMob) {
                continue;
            }
            if (living.m_6469_(this.m_269291_().m_269333_(this), damageAmount)) {
                hurtAny = true;
                knockbackTarget(living, knockbackAmount, this.m_20185_() - living.m_20185_(), this.m_20189_() - living.m_20189_(), !(living instanceof KaijuMob));
            }
        }
        return hurtAny;
    }

    /**
     * Pushes {@code target} away along (-x, -z) with the given strength; unless
     * {@code ignoreResistance}, the target's knockback resistance weakens the push.
     */
    public void knockbackTarget(Entity target, double strength, double x, double z, boolean ignoreResistance) {
        if (!ignoreResistance && target instanceof LivingEntity living) {
            strength *= 1.0D - living.m_21133_(Attributes.f_22278_);
        }
        if (strength <= 0.0D) {
            return;
        }
        Vec3 motion = target.m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        target.m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                target.m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    /** Lines the tail pieces up behind the body. */
    private void tickMultipart() {
        float scale = this.m_6134_();
        float rad = this.f_20883_ * ((float) Math.PI / 180F);
        for (int i = 0; i < allParts.length; i++) {
            double back = (2.5D + 2.0D * i) * scale;
            allParts[i].m_6034_(this.m_20185_() + Mth.m_14031_(rad) * back, this.m_20186_() + (2.5D - 0.4D * i) * scale,
                    this.m_20189_() - Mth.m_14089_(rad) * back);
        }
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevBeamProgress = beamProgress;
        boolean firing = this.f_19804_.m_135370_(FIRING);
        if (firing && beamProgress < 5.0F) {
            beamProgress++;
        } else if (!firing && beamProgress > 0.0F) {
            beamProgress--;
        }
        prevClientSpikesDownAmount = clientSpikesDownAmount;
        clientSpikesDownAmount = Mth.m_14121_(clientSpikesDownAmount, this.f_19804_.m_135370_(SPIKES_DOWN_PROGRESS), 0.1F);
        if (this.m_9236_().f_46443_) {
            prevClientBeamEndPosition = clientBeamEndPosition;
            clientBeamEndPosition = this.f_19804_.m_135370_(BEAM_END_POSITION).orElse(null);
        } else if (animation == NO_ANIMATION && this.m_5448_() != null
                && this.m_5448_().m_20280_(this) <= STOMP_REACH * STOMP_REACH * this.m_6134_() * this.m_6134_()) {
            // A target in reach gets stomped on.
            this.setAnimation(ANIMATION_LEFT_STOMP);
        } else if ((this.getAnimation() == ANIMATION_LEFT_STOMP || this.getAnimation() == ANIMATION_RIGHT_STOMP)
                && this.getAnimationTick() == STOMP_LAND_TICK) {
            hurtEntitiesAround(this.m_20182_(), 4.0F * this.m_6134_(), 10.0F, 1.0F, false, false, false);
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
        return new Animation[]{ANIMATION_RIGHT_SCRATCH, ANIMATION_LEFT_SCRATCH, ANIMATION_RIGHT_STOMP, ANIMATION_LEFT_STOMP, ANIMATION_BITE, ANIMATION_RIGHT_TAIL, ANIMATION_LEFT_TAIL, ANIMATION_ROAR_1, ANIMATION_ROAR_2, ANIMATION_PREPARE_BREATH, ANIMATION_SPEAK, ANIMATION_CHEW};
    }
}

// Stand-in for the game's LivingEntity (not available here): only what this project calls.
package net.minecraft.world.entity;

import com.github.alexmodguy.alexscaves.server.entity.util.MagnetUtil;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Health, attributes, effects, equipment, item use, damage with the Forge events around it,
 * death, body and head yaw, and a plain walk with gravity.
 */
public class LivingEntity extends Entity {
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** xxa, yya, zza: strafe, vertical and forward input. */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** hurtTime, hurtDuration, deathTime */
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    /** useItem, useItemRemaining */
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** jumping */
    protected boolean f_20899_;
    /** swimAmount */
    private float f_20931_;
    /** swimAmountO */
    private float f_20932_;

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The stack last seen in each slot, whose modifiers are on the attributes. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    private boolean dead;
    private boolean usingItem;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** A client's copy of another entity: its use flag and hand are the server's (see syncUse). */
    private boolean useFromServer;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = this.m_21233_();
        this.f_20883_ = this.f_20885_ = this.m_146908_();
    }

    // ---- attributes -----------------------------------------------------------------------

    /** Attributes every living entity has when its type registered none (createLivingAttributes). */
    protected static AttributeSupplier.Builder livingAttributes() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_)
                .m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    private AttributeSupplier supplier;

    /** The attribute set of this entity: its type's registered one, else the living defaults. */
    protected AttributeSupplier attributeSupplier() {
        if (this.supplier == null) {
            AttributeSupplier registered = this.m_6095_() == null ? null
                    : DefaultAttributes.m_22297_(castType(this.m_6095_()));
            this.supplier = registered != null ? registered : livingAttributes().m_22265_();
        }
        return this.supplier;
    }

    /** Replaces the attribute set (players use their own). */
    protected void setAttributeSupplier(AttributeSupplier supplier) {
        this.supplier = supplier;
        this.attributes.clear();
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LivingEntity> castType(EntityType<?> type) {
        return (EntityType<? extends LivingEntity>) type;
    }

    /** getAttribute: null when this entity does not have the attribute. */
    public AttributeInstance m_21051_(Attribute attribute) {
        AttributeInstance instance = this.attributes.get(attribute);
        if (instance == null) {
            AttributeSupplier set = this.attributeSupplier();
            if (!set.m_22258_(attribute)) {
                return null;
            }
            instance = new AttributeInstance(attribute);
            instance.m_22100_(set.m_22253_(attribute));
            this.attributes.put(attribute, instance);
        }
        return instance;
    }

    /** Stand-in: the attributes this entity has made so far (those read or changed). */
    public Collection<AttributeInstance> attributeInstances() {
        return List.copyOf(this.attributes.values());
    }

    /** getAttributeValue: 0 for an attribute the entity does not have. */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        return instance == null ? 0.0 : instance.m_22135_();
    }

    /** getArmorValue */
    public int m_21230_() {
        return Mth.m_14107_(this.m_21133_(Attributes.f_22284_));
    }

    /** getSpeed: the movement speed attribute. */
    public float m_6113_() {
        return (float) this.m_21133_(Attributes.f_22279_);
    }

    // ---- health and damage ----------------------------------------------------------------

    /** getHealth */
    public float m_21223_() {
        return this.health;
    }

    /** setHealth: kept between 0 and the max health. */
    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0.0F, this.m_21233_());
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    /** heal */
    public void m_5634_(float amount) {
        float current = this.m_21223_();
        if (current > 0.0F) {
            this.m_21153_(current + amount);
        }
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return this.m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.m_21223_() > 0.0F;
    }

    /**
     * hurt: posts LivingAttackEvent (canceled: no hurt), keeps the half-second invulnerability,
     * hands the damage to {@link #actuallyHurt}, remembers the attacker, knocks back and dies at
     * zero health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source) || this.m_9236_().m_5776_() || this.m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        boolean blocked = false;
        if (amount > 0.0F && this.m_21275_(source)) {
            amount = 0.0F;
            blocked = true;
        }
        boolean fresh = true;
        if ((float) this.f_19802_ > 10.0F) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.actuallyHurt(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            this.m_6703_(living);
            living.m_21335_(this);
        }
        if (attacker instanceof Player player) {
            this.m_6598_(player);
        }
        if (fresh && !this.m_21224_()) {
            SoundEvent sound = this.m_7975_(source);
            if (sound != null) {
                this.m_5496_(sound, 1.0F, this.m_6100_());
            }
        }
        if (fresh) {
            this.f_19864_ = true;
            if (!blocked && attacker != null) {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                this.m_147240_(0.4, dx, dz);
            }
        }
        if (this.m_21224_()) {
            this.m_6667_(source);
        }
        return !blocked;
    }

    /** Posts LivingHurtEvent and LivingDamageEvent (either canceled: no damage) and lowers health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount != 0.0F) {
            this.m_21153_(this.m_21223_() - amount);
        }
    }

    /** die: posts LivingDeathEvent; unless canceled the entity is dead and goes after 20 ticks. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (this.m_213877_() || this.dead) {
            return;
        }
        this.dead = true;
        SoundEvent sound = this.m_5592_();
        if (sound != null) {
            this.m_5496_(sound, 1.0F, this.m_6100_());
        }
    }

    /** getHurtSound */
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    /** getDeathSound */
    protected SoundEvent m_5592_() {
        return SoundEvents.GENERIC_DEATH;
    }

    /** The small and the big fall sound. */
    protected SoundEvent fallSound(int damage) {
        return damage > 4 ? SoundEvents.f_11908_ : SoundEvents.f_11916_;
    }

    /** causeFallDamage: past three blocks, a point of damage per block. */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.m_14167_((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        this.m_5496_(this.fallSound(damage), 1.0F, 1.0F);
        this.m_6469_(source, (float) damage);
        return true;
    }

    /** isFallFlying: no elytra flight in the stand-in, so this stays false. */
    public boolean m_21255_() {
        return this.fallFlying;
    }

    private boolean fallFlying;

    /** tickDeath */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /** knockback: posts LivingKnockBackEvent, then pushes away from (x, z). */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength() * (1.0 - this.m_21133_(Attributes.f_22278_));
        x = event.getRatioX();
        z = event.getRatioZ();
        if (strength > 0.0) {
            this.f_19812_ = true;
            Vec3 motion = this.m_20184_();
            Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
            this.m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                    this.m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                    motion.f_82481_ / 2.0 - push.f_82481_);
        }
    }

    /** isDamageSourceBlocked: a raised shield stops what comes from in front. */
    public boolean m_21275_(DamageSource source) {
        Entity direct = source.m_7640_();
        if (!this.m_21254_() || direct == null) {
            return false;
        }
        Vec3 view = this.m_20252_(1.0F);
        Vec3 toSource = direct.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        return new Vec3(toSource.f_82479_, 0.0, toSource.f_82481_).m_82526_(view) < 0.0;
    }

    /** isBlocking: holding up an item whose use is blocking (a shield). */
    public boolean m_21254_() {
        return this.m_6117_() && this.f_20935_.m_41780_() == UseAnim.BLOCK;
    }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() {
        return this.lastHurtByMobTimestamp;
    }

    /** setLastHurtByPlayer */
    public void m_6598_(Player player) {
        this.lastHurtByPlayer = player;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity target) {
        if (target instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = this.f_19797_;
        }
    }

    /** getLastHurtMob */
    public LivingEntity m_21214_() {
        return this.lastHurtMob;
    }

    /** getMobType (mixin target "getMobType") */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    // ---- effects --------------------------------------------------------------------------

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) {
        return this.m_147207_(effect, null);
    }

    /**
     * addEffect(effect, source): replaces a weaker or shorter one of the same kind; refused when a
     * listener of Forge's MobEffectEvent.Applicable denies it.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        MobEffectInstance current = this.activeEffects.get(effect.m_19544_());
        if (current != null && current.m_19564_() > effect.m_19564_()) {
            return false;
        }
        if (current != null && current.m_19564_() == effect.m_19564_() && current.m_19557_() >= effect.m_19557_()) {
            return false;
        }
        this.activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    /** hasEffect (mixin target "hasEffect") */
    public boolean m_21023_(MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    /** getEffect (mixin target "getEffect") */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    /** forceAddEffect: replaces whatever was there. */
    public void m_147215_(MobEffectInstance effect, Entity source) {
        this.activeEffects.put(effect.m_19544_(), effect);
    }

    /** removeEffectNoUpdate */
    public MobEffectInstance m_6234_(MobEffect effect) {
        return this.activeEffects.remove(effect);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return this.activeEffects.remove(effect) != null;
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = this.activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.m_19552_(this, () -> {
            })) {
                it.remove();
            }
        }
    }

    // ---- equipment and item use -----------------------------------------------------------

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return this.m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.m_21205_() : this.m_21206_();
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** swing: starts the arm swing of that hand. */
    public void m_21190_(InteractionHand hand) {
        if (!this.swinging || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    private boolean swinging;
    private int swingTime;
    private InteractionHand swingingArm;

    private void updateSwingTime() {
        if (this.swinging) {
            if (++this.swingTime >= 6) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return this.usingItem;
    }

    /** getUsedItemHand */
    public InteractionHand m_7655_() {
        return this.usedHand;
    }

    /** startUsingItem */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        if (!stack.m_41619_() && !this.m_6117_()) {
            this.f_20935_ = stack;
            this.f_20936_ = stack.m_41779_();
            this.usedHand = hand;
            this.usingItem = true;
        }
    }

    /** stopUsingItem; a copy whose use the server sends keeps the server's flag. */
    public void m_5810_() {
        this.f_20935_ = ItemStack.f_41583_;
        this.f_20936_ = 0;
        if (!this.useFromServer) {
            this.usingItem = false;
        }
    }

    /**
     * The use flag and hand as the server's data gives them to a client's copy of another entity
     * (the game keeps them as synched data, its living entity flags); the use item itself is not
     * sent.
     */
    public void syncUse(boolean using, InteractionHand hand) {
        this.useFromServer = true;
        this.usingItem = using;
        this.usedHand = hand;
    }

    /** updatingUsingItem: counts the use down while the item stays in hand. */
    protected void m_21329_() {
        if (!this.m_6117_()) {
            return;
        }
        if (this.f_20935_.m_41619_() || this.m_21120_(this.m_7655_()) != this.f_20935_) {
            if (!this.f_20935_.m_41619_()) {
                this.m_5810_();
            }
            return;
        }
        // The item's own part of each tick of the use (onUseTick).
        this.f_20935_.m_41731_(this.m_9236_(), this, this.f_20936_);
        if (--this.f_20936_ <= 0 && !this.m_9236_().m_5776_()) {
            ItemStack used = this.f_20935_.m_41777_();
            ItemStack result = this.f_20935_.m_41671_(this.m_9236_(), this);
            // Forge's LivingEntityUseItemEvent.Finish, with the item as it was before it was used.
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, used, result);
            MinecraftForge.EVENT_BUS.post(finish);
            result = finish.getResultStack();
            if (result != this.f_20935_) {
                this.m_21008_(this.m_7655_(), result);
            }
            this.m_5810_();
        }
    }

    // ---- rotation -------------------------------------------------------------------------

    @Override
    public float m_6080_() {
        return this.f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    /** getScale */
    public float m_6134_() {
        return this.m_6162_() ? 0.5F : 1.0F;
    }

    /** isBaby */
    public boolean m_6162_() {
        return false;
    }

    /** getVoicePitch */
    public float m_6100_() {
        float spread = (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2F;
        return spread + (this.m_6162_() ? 1.5F : 1.0F);
    }

    /** hasLineOfSight: nothing solid between the eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) {
            return false;
        }
        Vec3 from = this.m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) {
            return false;
        }
        return this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- pickability and fluids (mixin targets) -------------------------------------------

    /** isPickable (mixin target "isPickable") */
    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    /** isPushable (mixin target "isPushable") */
    @Override
    public boolean m_6094_() {
        return this.m_6084_() && !this.m_5833_();
    }

    /** setSprinting */
    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
    }

    /** canStandOnFluid: only the walkers on lava or water would. */
    public boolean m_203441_(FluidState fluid) {
        return false;
    }

    // ---- saving ---------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", this.m_21223_());
        // The attributes with their base values and modifiers, by registry name.
        ListTag saved = new ListTag();
        for (AttributeInstance instance : this.attributes.values()) {
            ResourceLocation name = ForgeRegistries.ATTRIBUTES.getKey(instance.m_22099_());
            if (name != null) {
                CompoundTag entry = instance.save();
                entry.m_128359_("Name", name.toString());
                saved.add(entry);
            }
        }
        tag.m_128365_("Attributes", saved);
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.f_20919_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The attributes first, so the health is kept within the saved maximum.
        ListTag saved = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag entry = saved.m_128728_(i);
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(entry.m_128461_("Name")));
            AttributeInstance instance = attribute == null ? null : this.m_21051_(attribute);
            if (instance != null) {
                instance.load(entry);
            }
        }
        if (tag.m_128441_("Health")) {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }

    // ---- ticking --------------------------------------------------------------------------

    @Override
    public void m_6075_() {
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        super.m_6075_();
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        if (!this.m_9236_().m_5776_()) {
            this.tickEffects();
        }
        if (this.dead) {
            this.m_6153_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            this.detectEquipmentUpdates();
        }
        if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
        this.m_21329_();
        this.updateSwingTime();
        this.f_20932_ = this.f_20931_;
        this.f_20931_ = this.m_6069_() ? Math.min(1.0F, this.f_20931_ + 0.09F) : Math.max(0.0F, this.f_20931_ - 0.09F);
        double startX = this.m_20185_();
        double startZ = this.m_20189_();
        // The caves mod's magnets pull here, before the move.
        MagnetUtil.tickMagnetism(this);
        this.m_8107_();
        this.pushEntities();
        double dx = this.m_20185_() - startX;
        double dz = this.m_20189_() - startZ;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        this.turnBody(moved);
        this.f_267362_.m_267566_(Math.min(moved * 4.0F, 1.0F), 0.4F);
    }

    /**
     * detectEquipmentUpdates: when the item in a slot changes, the modifiers the old item gave in that
     * slot come off the attributes and the new item's go on (not saved: the item brings them back).
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = this.lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = this.m_6844_(slot);
            if (ItemStack.m_41728_(last, now)) {
                continue;
            }
            last.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = this.m_21051_(attribute);
                if (instance != null) {
                    instance.m_22120_(modifier.m_22209_());
                }
            });
            now.m_41638_(slot).forEach((attribute, modifier) -> {
                AttributeInstance instance = this.m_21051_(attribute);
                if (instance != null) {
                    instance.m_22120_(modifier.m_22209_());
                    instance.m_22125_(modifier);
                }
            });
            this.lastEquipment.put(slot, now.m_41777_());
        }
    }

    /** pushEntities: this entity and each pushable entity (isPushable) its box meets push each other apart. */
    protected void pushEntities() {
        for (Entity other : this.m_9236_().m_6249_(this, this.m_20191_(), Entity::m_6094_)) {
            this.push(other);
        }
    }

    /** Body follows the movement and stays within 75 degrees of the head. */
    private void turnBody(float moved) {
        if (moved > 0.05F) {
            this.f_20883_ += Mth.m_14177_(this.m_146908_() - this.f_20883_) * 0.3F;
        }
        float off = Mth.m_14177_(this.f_20885_ - this.f_20883_);
        if (off < -75.0F) {
            this.f_20883_ = this.f_20885_ + 75.0F;
        } else if (off > 75.0F) {
            this.f_20883_ = this.f_20885_ - 75.0F;
        }
    }

    /** aiStep: jumps and walks by the input, unless riding. */
    public void m_8107_() {
        this.f_20900_ *= 0.98F;
        this.f_20902_ *= 0.98F;
        if (this.m_20159_()) {
            return;
        }
        if (this.f_20899_) {
            double water = this.getFluidTypeHeight(ForgeMod.WATER_TYPE.get());
            if (this.m_20069_() && water > 0.0 && (!this.m_20096_() || water > this.m_20204_())) {
                this.m_20256_(this.m_20184_().m_82520_(0.0, 0.04, 0.0));
            } else if (this.m_20096_()) {
                this.m_6135_();
            }
        }
        this.m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
    }

    /** jumpFromGround */
    protected void m_6135_() {
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_, 0.42, motion.f_82481_);
        if (this.m_20142_()) {
            float yaw = this.m_146908_() * ((float) Math.PI / 180F);
            this.m_20256_(this.m_20184_().m_82520_(-Mth.m_14031_(yaw) * 0.2F, 0.0, Mth.m_14089_(yaw) * 0.2F));
        }
        this.f_19812_ = true;
    }

    /** travel: input turned by the yaw, gravity, the move, then friction. */
    public void m_7023_(Vec3 input) {
        boolean inFluid = (this.m_20069_() || this.m_20077_())
                && !this.m_203441_(this.m_9236_().m_6425_(this.m_20183_()));
        float speed = this.m_20096_() ? this.m_6113_() * 0.21600002F / (0.6F * 0.6F * 0.6F) : 0.02F;
        this.m_19920_(inFluid ? 0.02F : speed, input);
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, inFluid ? -0.02 : -0.08, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_();
        float friction = inFluid ? 0.8F : this.m_20096_() ? 0.6F * 0.91F : 0.91F;
        this.m_20334_(motion.f_82479_ * friction, motion.f_82480_ * (inFluid ? 0.8 : 0.98), motion.f_82481_ * friction);
    }

}

package com.talmetix.acmorph.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MagneticWeaponEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.MorphManager;

import java.lang.reflect.Field;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Magnetic weapon controlled by a player Morphed as a Teletor: it hovers above the owner,
 * chases a commanded target, strikes it and flies back home.
 *
 * <p>Non-public state of {@link MagneticWeaponEntity} (strikeProgress, prevStrikeProgress,
 * TARGET_ID, IDLING) is resolved by reflection; if a lookup fails the stab pose is disabled.
 */
public class MorphMagneticWeaponEntity extends MagneticWeaponEntity {

    /** Per-tick movement speed. */
    private static final float MOVE_SPEED = 0.1F;
    /** Wind-up per tick while in striking distance. */
    private static final float STRIKE_WINDUP = 0.35F;
    /** Decay per tick while not striking. */
    private static final float STRIKE_DECAY = 0.1F;
    /**
     * Measured from the weapon to the target's m_146892_ point. Beyond this the order is dropped
     * and the weapon flies home.
     */
    private static final double MAX_CHASE_RANGE = 32.0D;
    /** Owner's entity id, synced for the client. */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(MorphMagneticWeaponEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set before the lookups, so a failed lookup is logged once and never retried.
     */
    private static boolean fieldsResolved;
    private static Field strikeProgressField;
    private static Field prevStrikeProgressField;
    private static EntityDataAccessor<Integer> targetIdAccessor;
    private static EntityDataAccessor<Boolean> idlingAccessor;
    /**
     * Only set by setOwner and never saved. On the f_46443_ side getOwner reads OWNER_ID instead.
     */
    private @Nullable UUID ownerUUID;
    /** Entity id of the commanded target, or -1 for none. */
    private int commandedTargetId = -1;
    /** True while flying back to the owner. */
    private boolean returning;

    public MorphMagneticWeaponEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @SuppressWarnings("unchecked")
    private static void resolveFields() {
        if (fieldsResolved) return;
        fieldsResolved = true;
        try {
            final Class<?> c = MagneticWeaponEntity.class;
            strikeProgressField = c.getDeclaredField("strikeProgress");
            prevStrikeProgressField = c.getDeclaredField("prevStrikeProgress");
            strikeProgressField.setAccessible(true);
            prevStrikeProgressField.setAccessible(true);
            final Field targetIdField = c.getDeclaredField("TARGET_ID");
            final Field idlingField = c.getDeclaredField("IDLING");
            targetIdField.setAccessible(true);
            idlingField.setAccessible(true);
            targetIdAccessor = (EntityDataAccessor<Integer>) targetIdField.get(null);
            idlingAccessor = (EntityDataAccessor<Boolean>) idlingField.get(null);
        } catch (Throwable t) {
            // Only these two are cleared. prevStrikeProgressField and idlingAccessor keep whatever
            // was resolved before the failure.
            strikeProgressField = null;
            targetIdAccessor = null;
            AlexsCavesMorph.LOGGER.warn("Could not access MagneticWeaponEntity internals; the morph weapon's stab pose is disabled.", t);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_ID, -1);
    }

    public void setOwner(ServerPlayer player) {
        this.ownerUUID = player.m_20148_();
        this.f_19804_.m_135381_(OWNER_ID, player.m_19879_());
    }

    /**
     * The server resolves the owner from its UUID; the client uses the synced entity id.
     */
    public @Nullable Player getOwner() {
        if (!this.m_9236_().f_46443_) {
            return this.ownerUUID == null ? null : this.m_9236_().m_46003_(this.ownerUUID);
        }
        final int ownerId = this.f_19804_.m_135370_(OWNER_ID);
        // -1 means no owner. An id that resolves to a non-player also yields null.
        return ownerId != -1 && this.m_9236_().m_6815_(ownerId) instanceof Player player ? player : null;
    }

    /** Force-attack the given entity id. -1 clears the order. */
    public void setCommandedTarget(int entityId) {
        this.commandedTargetId = entityId;
        // Passing -1 leaves returning as it was, so clearing an order does not cancel a trip home.
        if (entityId != -1) this.returning = false; // a fresh order aborts any flight home
    }

    public int getCommandedTargetId() {
        return this.commandedTargetId;
    }

    /** Clears the commanded target and the synced target id (server only). */
    private void releaseTarget() {
        if (this.m_9236_().f_46443_) return;
        this.commandedTargetId = -1;
        if (targetIdAccessor != null) this.f_19804_.m_135381_(targetIdAccessor, -1);
    }

    /** Bobbing hover point above the owner's head. */
    private Vec3 weaponPosition(Player owner) {
        // The height is 1.4 - sin(tick * 0.1) * 0.2, so it bobs between 1.2 and 1.6 about every 63
        // ticks. The offset is turned by the owner's m_146909_ and m_6080_ angles, in radians.
        final Vec3 bob = new Vec3(0.0D, 1.4F - Math.sin(this.f_19797_ * 0.1F) * 0.2F, 0.0D)
                .m_82496_(-owner.m_146909_() * ((float) Math.PI / 180.0F))
                .m_82524_(-owner.m_6080_() * ((float) Math.PI / 180.0F));
        return owner.m_146892_().m_82549_(bob);
    }

    /** Distance from the owner within which the weapon counts as back home. */
    private float homeRadius(Player owner) {
        // The 1.4 matches the bob's base height, and 0.01 adds slack. With m_20192_() at 1.62, the
        // radius is 3.03.
        return owner.m_20192_() + 1.4F + 0.01F;
    }

    @Override
    public void m_8119_() {
        this.m_6075_();

        resolveFields();
        // The strike is read once and copied to the previous value before any change, so the
        // previous value always holds the amount from before this tick.
        float strike = getStrikeProgress(1F);
        this.setPrevStrike(strike);

        final Player owner = this.getOwner();
        Entity target = this.getTarget();

        if (!this.m_9236_().f_46443_) {
            this.f_19794_ = this.returning || target == null || !target.m_6084_();

            // Removed at once if the owner is missing, not a ServerPlayer, not a Teletor, or the
            // item stack is empty.
            if (owner == null || this.getItemStack().m_41619_() || !(owner instanceof ServerPlayer sp)
                    || MorphManager.getType(sp) != MorphType.TELETOR) {
                // No Teletor-morphed owner or no item: discard.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            // The order is re-resolved every tick. A missing or dead target resets it to -1, and
            // the synced target id is rewritten every tick.
            final Entity commanded = this.commandedTargetId == -1 ? null : this.m_9236_().m_6815_(this.commandedTargetId);
            if (commanded == null || !commanded.m_6084_()) this.commandedTargetId = -1;
            // Sync the resolved target id.
            if (targetIdAccessor != null) this.f_19804_.m_135381_(targetIdAccessor, this.commandedTargetId);
            // On this side getTarget() is ignored, and the commanded entity is the only target.
            target = commanded;
        }

        // Strike-progress decays whenever we have no current target OR we're already returning.
        if ((target == null || this.returning) && strike > 0F) {
            // From 1.0 the strike reaches 0 in ten ticks.
            strike = Math.max(0F, strike - STRIKE_DECAY);
        }

        if (owner != null) {
            final boolean attacking = !this.returning && target != null && target.m_6084_();
            final Vec3 moveTo = attacking ? target.m_146892_() : this.weaponPosition(owner);
            final Vec3 want = moveTo.m_82546_(this.m_20182_());

            if (target != null && !this.returning) {
                this.setIdling(false);
                // Striking distance is the target's m_20205_() + 1. The wind-up goes 0, 0.35,
                // 0.70, 1.05, and the hit lands on the fourth tick in range. The strike is not
                // reset after the hit; it decays while returning.
                if (want.m_82553_() < target.m_20205_() + 1.0F) {
                    if (strike < 1F) {
                        strike = Math.max(0F, strike + STRIKE_WINDUP);
                    } else {
                        this.hurtTarget(owner, target);
                        this.returning = true;
                        this.releaseTarget();
                    }
                } else if (want.m_82553_() > MAX_CHASE_RANGE) {
                    // Target moved too far away — give up and come home.
                    this.returning = true;
                    this.releaseTarget();
                }
            }

            this.directMovementTowards(moveTo, MOVE_SPEED);

            // Back home above the owner: idle and stop returning.
            if (this.m_20270_(owner) < this.homeRadius(owner) && this.m_20186_() > owner.m_20186_()) {
                this.setIdling(true);
                if (this.returning) this.returning = false;
            }
        }

        // The strike is written back after all changes. Without the reflected field the value is
        // dropped and the stab pose stays still.
        this.setStrike(strike);
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Velocity keeps 90% per tick, which bounds the speed the 0.1 per-tick push can build up.
        this.m_20256_(this.m_20184_().m_82490_(0.9F));
    }

    private void hurtTarget(Player owner, Entity target) {
        final ItemStack stack = this.getItemStack();
        float damage = (float) owner.m_21133_(Attributes.f_22281_) + (float) this.getDamageForItem(stack);
        float knockback = (float) owner.m_21133_(Attributes.f_22282_);
        if (target instanceof LivingEntity living) {
            damage += EnchantmentHelper.m_44833_(stack, living.m_6336_());
            knockback += EnchantmentHelper.m_44836_(Enchantments.f_44980_, owner);
        }
        final int fireAspect = EnchantmentHelper.m_44843_(Enchantments.f_44981_, stack);
        // The fire time is four times the enchantment level, so level 2 gives 8. It is applied
        // before the hit and whether or not the hit lands.
        if (fireAspect > 0) target.m_20254_(fireAspect * 4);
        if (target.m_6469_(this.m_269291_().m_269075_(owner), damage)) {
            owner.m_19970_(owner, target);
            if (target instanceof LivingEntity living) stack.m_41640_(living, owner);
            else this.damageWeaponItem(owner, 1);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                // Half the knockback is used, aimed along the weapon's own m_146908_(). The
                // weapon's horizontal speed then drops to 60%.
                living.m_147240_(knockback * 0.5F,
                        Mth.m_14031_(this.m_146908_() * ((float) Math.PI / 180F)),
                        -Mth.m_14089_(this.m_146908_() * ((float) Math.PI / 180F)));
                this.m_20256_(this.m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
            }
        }
        if (this.m_6060_()) target.m_20254_(5);
        if (target instanceof LivingEntity living) {
            living.m_6598_(owner);
        }
    }

    /**
     * Damages the weapon item; the weapon is discarded once the item is worn out.
     */
    private void damageWeaponItem(Player owner, int amount) {
        if (owner.m_7500_()) return; // creative mode takes no durability
        final ItemStack stack = this.getItemStack();
        if (!stack.m_41763_()) return;
        stack.m_41622_(amount, owner, p -> p.m_21190_(p.m_7655_()));
        // The weapon is removed once the item's damage reaches its maximum, even if the stack was
        // not emptied.
        if (stack.m_41773_() >= stack.m_41776_()) this.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** Accelerates toward moveTo and turns to face it; while idling it just spins. */
    private void directMovementTowards(Vec3 moveTo, float speed) {
        Vec3 want = moveTo.m_82546_(this.m_20182_());
        // Offsets shorter than 1 are not scaled up, so the push shrinks near the goal. At 0.5
        // away, the push is 0.05 instead of 0.1.
        if (want.m_82553_() > 1.0D) want = want.m_82541_();

        float targetXRot = (float) -(Mth.m_14136_(want.f_82480_, want.m_165924_()) * (180F / (float) Math.PI));
        float targetYRot = (float) (-Mth.m_14136_(want.f_82479_, want.f_82481_) * (180F / (float) Math.PI));

        if (this.isIdling()) {
            targetXRot = this.m_146909_();
            // While idling the weapon keeps its pitch and aims 5 degrees further round each tick,
            // so it spins in place.
            targetYRot = this.m_146908_() + 5F;
        }

        this.m_146926_(Mth.m_14148_(this.m_146909_(), targetXRot, 5.0F));
        this.m_146922_(Mth.m_14148_(this.m_146908_(), targetYRot, 5.0F));
        this.m_20256_(this.m_20184_().m_82549_(want.m_82490_(speed)));
    }

    private void setIdling(boolean idling) {
        // Writes only when the value changes.
        if (idlingAccessor != null && this.f_19804_.m_135370_(idlingAccessor).booleanValue() != idling) {
            this.f_19804_.m_135381_(idlingAccessor, idling);
        }
    }

    private void setStrike(float value) {
        if (strikeProgressField != null) {
            try {
                strikeProgressField.setFloat(this, value);
            } catch (Throwable ignored) {
            }
        }
    }

    private void setPrevStrike(float value) {
        if (prevStrikeProgressField != null) {
            try {
                prevStrikeProgressField.setFloat(this, value);
            } catch (Throwable ignored) {
            }
        }
    }
}

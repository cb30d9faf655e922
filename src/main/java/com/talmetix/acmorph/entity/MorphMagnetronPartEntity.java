/*
 * Provides a body-part entity that, where the level's f_46443_ flag is false, moves each tick to
 * the point MagnetronAbilities.partPosition gives for its owner and part index, and removes itself
 * when the owner can't be found, fails either check, or has no position for that index. The owner
 * UUID and part index are synced entity data, so the part index also picks the size from m_6972_
 * on both sides: CORE_INDEX gets CORE_SIZE and every other index gets JOINT_SIZE. Damage is
 * forwarded to the owner's m_6469_, and CommonEvents is told for the length of that call whether a
 * joint rather than the core was hit. Nothing is written to or read from the CompoundTag.
 */
package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.server.CommonEvents;
import com.talmetix.acmorph.server.MagnetronAbilities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A single clickable joint, or the central core, of the Magnetron form. It follows the position
 * given by the owner's abilities, and hits on it are passed on to the owner.
 */
public class MorphMagnetronPartEntity extends Entity implements MorphBodyPart {
   /**
    * Synced owner id, empty until setOwner is called; while it is empty getOwner returns null and
    * the tick removes the part.
    */
   private static final EntityDataAccessor<Optional<UUID>> OWNER =
           SynchedEntityData.m_135353_(MorphMagnetronPartEntity.class, EntityDataSerializers.f_135041_);
   /**
    * Synced part index, registered with 0 by m_8097_; changes are also handled in m_7350_.
    */
   private static final EntityDataAccessor<Integer> PART_INDEX =
           SynchedEntityData.m_135353_(MorphMagnetronPartEntity.class, EntityDataSerializers.f_135028_);

   /** Part index of the central iron core. */
   public static final int CORE_INDEX = 10;

   /**
    * Used for every index other than CORE_INDEX, out-of-range ones included.
    */
   private static final EntityDimensions JOINT_SIZE = EntityDimensions.m_20395_(0.9F, 0.9F);
   private static final EntityDimensions CORE_SIZE = EntityDimensions.m_20395_(0.8F, 1.0F);

   public MorphMagnetronPartEntity(EntityType<?> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.m_20242_(true);
      this.f_19850_ = true;
   }

   /**
    * Stores only the UUID; getOwner looks the player up in the current level again on every call.
    */
   public void setOwner(Player owner) {
      this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
   }

   /**
    * Calls m_6210_ right after writing; m_7350_ makes the same call for PART_INDEX values that
    * arrive through synced data instead.
    */
   public void setPartIndex(int index) {
      this.f_19804_.m_135381_(PART_INDEX, index);
      this.m_6210_();
   }

   public int getPartIndex() {
      return this.f_19804_.m_135370_(PART_INDEX);
   }

   /**
    * Returns null when no owner was set or when m_46003_ finds no player with that UUID.
    */
   @Nullable
   public Player getOwner() {
      UUID id = this.f_19804_.m_135370_(OWNER).orElse(null);
      return id == null ? null : this.m_9236_().m_46003_(id);
   }

   /**
    * Example: index 10 gives CORE_SIZE, 0.8 by 1.0; index 3 gives JOINT_SIZE, 0.9 by 0.9.
    */
   @Override
   public EntityDimensions m_6972_(Pose pose) {
      return this.getPartIndex() == CORE_INDEX ? CORE_SIZE : JOINT_SIZE;
   }

   /**
    * Reacts only to PART_INDEX, repeating the m_6210_ call that setPartIndex makes.
    */
   @Override
   public void m_7350_(EntityDataAccessor<?> accessor) {
      super.m_7350_(accessor);
      if (PART_INDEX.equals(accessor)) {
         this.m_6210_();
      }
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      // Positioning and removal run only where f_46443_ is false; elsewhere just the base tick
      // runs.
      if (this.m_9236_().f_46443_) {
         return;
      }
      Player owner = this.getOwner();
      // A missing owner, or one failing either check, removes the part instead of leaving it where
      // it is.
      if (owner == null || !owner.m_6084_() || owner.m_213877_()) {
         this.m_146870_();
         return;
      }
      Vec3 pos = MagnetronAbilities.partPosition(owner, this.getPartIndex());
      // A null position removes the part just as a missing owner does.
      if (pos == null) {
         this.m_146870_();
         return;
      }
      this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
   }

   /**
    * Position updates are passed to the base only where f_46443_ is false and are dropped
    * otherwise.
    */
   @Override
   public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
      if (!this.m_9236_().f_46443_) {
         super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
      }
   }

   /**
    * Returns false where f_46443_ is set, and for sources whose m_7639_ entity is the owner, so
    * the owner can't hit itself through its own part.
    */
   @Override
   public boolean m_6469_(DamageSource source, float amount) {
      if (this.m_9236_().f_46443_) {
         return false;
      }
      Player owner = this.getOwner();
      if (owner == null || source.m_7639_() == owner) {
         return false;
      }
      // The flag is set just around the forwarded call and reset in finally, so it reads false
      // again even if the owner's m_6469_ throws; a core hit passes false.
      boolean joint = this.getPartIndex() != CORE_INDEX;
      CommonEvents.setMagnetronJointHit(joint);
      try {
         return owner.m_6469_(source, amount);
      } finally {
         CommonEvents.setMagnetronJointHit(false);
      }
   }

   @Override
   public boolean m_6087_() {
      return true;
   }

   @Override
   public boolean m_5829_() {
      return false;
   }

   @Override
   public boolean m_5825_() {
      return true;
   }

   @Override
   public boolean m_6072_() {
      return false;
   }

   @Override
   public boolean m_142391_() {
      return false;
   }

   @Override
   protected void m_8097_() {
      // Defaults are no owner and index 0, which is a joint.
      this.f_19804_.m_135372_(OWNER, Optional.empty());
      this.f_19804_.m_135372_(PART_INDEX, 0);
   }

   @Override
   protected void m_7378_(CompoundTag tag) {
   }

   @Override
   protected void m_7380_(CompoundTag tag) {
   }
}

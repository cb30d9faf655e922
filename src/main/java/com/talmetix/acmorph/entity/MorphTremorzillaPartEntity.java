package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.server.TremorzillaAbilities;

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
 * An invisible hitbox for one part of a player's Tremorzilla morph. It follows its owner
 * each server tick, is removed once the owner is gone, and forwards damage to the owner.
 */
public class MorphTremorzillaPartEntity extends Entity implements MorphBodyPart {
    /**
     * The owner is stored as a UUID in synced data so clients can resolve it too. It stays empty
     * until setOwner runs, and getOwner then returns null.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(MorphTremorzillaPartEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> PART_INDEX =
            SynchedEntityData.m_135353_(MorphTremorzillaPartEntity.class, EntityDataSerializers.f_135028_);

    /** One hitbox per part index. */
    public static final int PART_COUNT = 5;
    /** Hitbox size by part index. */
    private static final EntityDimensions[] SIZES = {
            EntityDimensions.m_20395_(3.0F, 3.0F),
            EntityDimensions.m_20395_(2.5F, 2.0F),
            EntityDimensions.m_20395_(2.5F, 1.5F),
            EntityDimensions.m_20395_(2.5F, 1.5F),
            EntityDimensions.m_20395_(2.0F, 1.0F)
    };

    public MorphTremorzillaPartEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void setOwner(Player player) {
        this.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
    }

    public void setPartIndex(int index) {
        this.f_19804_.m_135381_(PART_INDEX, index);
        // This resizes right away on the server. Clients resize in the data-change hook once the
        // index arrives.
        this.m_6210_();
    }

    public int getPartIndex() {
        return this.f_19804_.m_135370_(PART_INDEX);
    }

    @Override
    @Nullable
    public Player getOwner() {
        UUID id = this.f_19804_.m_135370_(OWNER).orElse(null);
        // The owner is looked up among the level's players on every call. An owner outside this
        // level gives null, and the server tick then removes the part.
        return id == null ? null : this.m_9236_().m_46003_(id);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        int index = getPartIndex();
        // The index is clamped so a bad value never throws. For example, index 7 uses SIZES[4]
        // (2.0 × 1.0) and -1 uses SIZES[0].
        return SIZES[Math.max(0, Math.min(index, SIZES.length - 1))];
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Dimensions come from the part index, so resize once it syncs.
        if (PART_INDEX.equals(key)) this.m_6210_();
    }

    /** Positions the hitbox so its centre (not its feet) sits at {@code center}. */
    public void setPosCenteredY(Vec3 center) {
        // This uses the current height, so set the part index first. For example, height 1.5 and
        // centre y 70.0 put the feet at y 69.25.
        this.m_6034_(center.f_82479_, center.f_82480_ - this.m_20206_() * 0.5F, center.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server moves or removes parts; clients take positions from sync.
        if (this.m_9236_().f_46443_) return;
        Player owner = getOwner();
        if (owner == null || !owner.m_6084_() || owner.m_213877_()) {
            this.m_146870_();
            return;
        }
        // Follow this part's slot on the owner.
        Vec3 center = TremorzillaAbilities.partCenter(owner, getPartIndex());
        // A null centre also removes the part rather than leaving it in place.
        if (center == null) {
            this.m_146870_();
            return;
        }
        setPosCenteredY(center);
    }

    // Position comes from the server; the client ignores interpolation.
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (!this.m_9236_().f_46443_) super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    /**
     * Forwards hits on this part to the owner, except damage the owner caused.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage applies only on the server. It returns false with no owner or for self-caused
        // damage, so the owner cannot hurt themselves through their own hitbox.
        if (this.m_9236_().f_46443_) return false;
        Player owner = getOwner();
        if (owner != null && source.m_7639_() != owner) {
            return owner.m_6469_(source, amount);
        }
        return false;
    }

    // A pickable hitbox that nothing collides with.
    public boolean m_6087_() { return true; }
    public boolean m_5829_() { return false; }
    public boolean m_5825_() { return true; }
    public boolean m_6072_() { return false; }
    public boolean m_142391_() { return false; }

    @Override
    protected void m_8097_() {
        // By default there is no owner, and part index 0 gives the 3.0 × 3.0 size.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(PART_INDEX, 0);
    }

    /**
     * Nothing is saved or loaded. A reloaded part has no owner and is removed on its first server
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}

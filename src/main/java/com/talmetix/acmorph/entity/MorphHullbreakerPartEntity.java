/*
 * Gives a player morphed into a hullbreaker several hitbox segments that follow the body and pass
 * damage on to that player. Each segment syncs an owner UUID and a part index, and the index picks
 * one of five hitbox sizes. On each server tick a segment discards itself if its owner is gone,
 * dead, removed or no longer a hullbreaker. Otherwise it moves to HullbreakerAbilities.partCenter
 * for its index. A static flag stays set while a forwarded hit is being applied to the owner.
 */
package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.HullbreakerAbilities;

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

public class MorphHullbreakerPartEntity extends Entity implements MorphBodyPart {
    /**
     * Only the UUID is stored, so the player is looked up in the level each time getOwner is
     * called.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(MorphHullbreakerPartEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> PART_INDEX = SynchedEntityData.m_135353_(MorphHullbreakerPartEntity.class, EntityDataSerializers.f_135028_);
    public static final int PART_COUNT = 5;
    
    // Hitbox size per part index
    private static final EntityDimensions[] SIZES = new EntityDimensions[]{
        EntityDimensions.m_20395_(3.0F, 2.0F),
        EntityDimensions.m_20395_(2.0F, 2.0F),
        EntityDimensions.m_20395_(2.0F, 1.5F),
        EntityDimensions.m_20395_(2.5F, 1.5F),
        EntityDimensions.m_20395_(1.5F, 1.0F)
    };

    public MorphHullbreakerPartEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Its position is set from outside every tick, so its own physics and gravity are turned
        // off.
        f_19794_ = true;
        m_20242_(true);
    }

    public void setOwner(Player owner) {
        f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
    }

    public void setPartIndex(int index) {
        f_19804_.m_135381_(PART_INDEX, index);
        // Refreshes the size now so the hitbox matches the new index on this side.
        m_6210_();
    }

    public int getPartIndex() {
        return f_19804_.m_135370_(PART_INDEX);
    }

    @Nullable
    @Override
    public Player getOwner() {
        UUID id = f_19804_.m_135370_(OWNER).orElse(null);
        // Null if the owner is unset or that player is not in this level.
        return id == null ? null : m_9236_().m_46003_(id);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        int index = getPartIndex();
        // Clamping keeps any index inside SIZES: -1 becomes 0 and 9 becomes 4.
        return SIZES[Math.max(0, Math.min(index, SIZES.length - 1))];
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        // Clients learn the index through sync, so they resize here.
        if (PART_INDEX.equals(accessor)) {
            m_6210_();
        }
    }

    public void setPosCenteredY(Vec3 center) {
        // Example: part 0 is 2.0 tall, so a center y of 70 puts its feet at 69.
        m_6034_(center.f_82479_, center.f_82480_ - m_20206_() * 0.5F, center.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients skip all owner checks and positioning.
        if (m_9236_().f_46443_) return;

        Player owner = getOwner();
        if (owner == null || !owner.m_6084_() || owner.m_213877_()) {
            m_146870_();
            return;
        }

        // A change to another morph removes the segment.
        if (MorphQuery.getType(owner) != MorphType.HULLBREAKER) {
            m_146870_();
            return;
        }

        Vec3 center = HullbreakerAbilities.partCenter(owner, getPartIndex());
        // When there is no center, the segment keeps its last position.
        if (center != null) {
            setPosCenteredY(center);
        }
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // Interpolation is accepted only on the server.
        if (!m_9236_().f_46443_) super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    // Set while a part is forwarding damage to its owner.
    private static boolean relayingHit;

    /**
     * The flag is static, so it is shared by every part in every level. It is true only during the
     * owner's hurt call inside m_6469_, which lets code running from that call tell a relayed hit
     * apart.
     */
    public static boolean isRelayingHit() {
        return relayingHit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) return false;
        Player owner = getOwner();
        if (owner != null && source.m_7639_() != owner) {
            // The finally block clears the flag even if the owner's hurt call throws. Damage
            // caused by the owner itself is not relayed and returns false.
            relayingHit = true;
            try {
                return owner.m_6469_(source, amount);
            } finally {
                relayingHit = false;
            }
        }
        return false;
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_142391_() { return false; }

    @Override
    protected void m_8097_() {
        // Owner starts empty and index 0 until the setters run.
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(PART_INDEX, 0);
    }

    /**
     * Nothing is saved, so a reloaded segment has no owner and discards itself on its first server
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}

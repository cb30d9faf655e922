/*
 * Builds the hitbox segments of a player who is morphed into a gossamer worm. Each segment stores
 * its owner's UUID and a part index in synced entity data, and the index picks one of five hitbox
 * sizes. On every server tick the segment looks up its owner and discards itself if the owner is
 * missing, dead, removed or no longer a gossamer worm. Otherwise it moves to the point that
 * GossamerWormAbilities.partCenter gives for its index. Damage dealt to a segment is passed on to
 * the owner, except damage that the owner causes, and nothing is saved to disk.
 */
package com.talmetix.acmorph.entity;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.GossamerWormAbilities;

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

public class MorphGossamerWormPartEntity extends Entity implements MorphBodyPart
{
    /**
     * Only the UUID is stored, so getOwner has to look the player up in the level on each call. It
     * stays empty until setOwner runs.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(MorphGossamerWormPartEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> PART_INDEX = SynchedEntityData.m_135353_(MorphGossamerWormPartEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Equals the number of entries in SIZES.
     */
    public static final int PART_COUNT = 5;
    /**
     * Indexed by part index: the first two parts are 1.1 wide and the last is 0.6 wide, and all
     * are 0.5 tall.
     */
    private static final EntityDimensions[] SIZES = new EntityDimensions[]{
            EntityDimensions.m_20398_(1.1F, 0.5F),
            EntityDimensions.m_20398_(1.1F, 0.5F),
            EntityDimensions.m_20398_(1.0F, 0.5F),
            EntityDimensions.m_20398_(0.8F, 0.5F),
            EntityDimensions.m_20398_(0.6F, 0.5F)
    };

    public MorphGossamerWormPartEntity(EntityType<?> type, Level level)
    {
        super(type, level);
        // The part never moves by itself and is only placed at computed positions, so its own
        // physics and gravity are switched off.
        f_19794_ = true;
        m_20242_(true);
    }

    public void setOwner(Player owner)
    {
        f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
    }

    public void setPartIndex(int index)
    {
        f_19804_.m_135381_(PART_INDEX, index);
        // Refreshes the dimensions at once so the hitbox on this side matches the new SIZES entry.
        m_6210_();
    }

    public int getPartIndex()
    {
        return f_19804_.m_135370_(PART_INDEX);
    }

    @Nullable
    @Override
    public Player getOwner()
    {
        UUID id = f_19804_.m_135370_(OWNER).orElse(null);
        // Returns null when no owner was ever set or when that player is not in this level.
        return id == null ? null : m_9236_().m_46003_(id);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose)
    {
        int index = getPartIndex();
        // The index is clamped, so -3 gives entry 0, 7 gives entry 4, and a bad index never
        // throws.
        return SIZES[Math.max(0, Math.min(index, SIZES.length - 1))];
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> accessor)
    {
        super.m_7350_(accessor);

        // The index reaches clients through sync, so this refreshes their hitbox size as well.
        if(PART_INDEX.equals(accessor))
        {
            m_6210_();
        }
    }

    /**
     * Places the part so that its hitbox is vertically centered on the given point.
     */
    public void setPosCenteredY(Vec3 center)
    {
        // Example: with height 0.5 and a center y of 64.0, the part's feet go at 63.75.
        m_6034_(center.f_82479_, center.f_82480_ - m_20206_() * 0.5F, center.f_82481_);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        // On the client only the base tick runs, and all positioning is done on the server.
        if(m_9236_().f_46443_)
        {
            return;
        }

        Player owner = getOwner();

        if(owner == null || !owner.m_6084_() || owner.m_213877_())
        {
            m_146870_();
            return;
        }

        // If the owner changes to any other morph, the part removes itself.
        if(MorphQuery.getType(owner) != MorphType.GOSSAMER_WORM)
        {
            m_146870_();
            return;
        }

        Vec3 center = GossamerWormAbilities.partCenter(owner, getPartIndex());

        // A null center leaves the part where it was on the last tick.
        if(center != null)
        {
            setPosCenteredY(center);
        }
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport)
    {
        // Interpolation requests only apply on the server, and on the client this call does
        // nothing.
        if(!m_9236_().f_46443_)
        {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        if(m_9236_().f_46443_)
        {
            return false;
        }

        Player owner = getOwner();

        // The result is the owner's own hurt result. Hits caused by the owner return false, so a
        // player cannot hurt themselves through their own segments.
        if(owner != null && source.m_7639_() != owner)
        {
            return owner.m_6469_(source, amount);
        }

        return false;
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    public boolean m_5829_()
    {
        return false;
    }

    @Override
    public boolean m_5825_()
    {
        return true;
    }

    @Override
    public boolean m_6072_()
    {
        return false;
    }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    protected void m_8097_()
    {
        // Starts with no owner and index 0 until setOwner and setPartIndex are called.
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(PART_INDEX, 0);
    }

    /**
     * Because nothing is stored, a reloaded part has an empty owner and discards itself on its
     * first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag)
    {
        // Nothing is persisted.
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        // Nothing is persisted.
    }
}

// Stand-in for the caves mod's NotorEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.ai.NotorScanGoal;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A notor: a small flying drone that scans mobs with a beam and shows players holograms
 * of what it scanned. The hologram's entity id and whether it shows it are synched values.
 */
public class NotorEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> HOLOGRAM_ENTITY_ID = SynchedEntityData.m_135353_(NotorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> SHOWING_HOLOGRAM = SynchedEntityData.m_135353_(NotorEntity.class, EntityDataSerializers.f_135035_);
    /** Ticks the notor rests before it scans again. */
    public int stopScanningFor;
    private int scanningId = -1;

    private BlockPos hologramPos;
    private UUID hologramUUID;

    private float groundProgress;
    private float prevGroundProgress;
    private float beamProgress;
    private float prevBeamProgress;
    private float hologramProgress;
    private float prevHologramProgress;
    private float propellerRot;
    private float prevPropellerRot;

    public NotorEntity(EntityType<? extends NotorEntity> type, Level level) {
        super(type, level);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(3, new NotorScanGoal(this));
    }

    public BlockPos getHologramPos() {
        return hologramPos;
    }

    public void setHologramPos(BlockPos hologramPos) {
        this.hologramPos = hologramPos;
    }

    public UUID getHologramUUID() {
        return hologramUUID;
    }

    public void setHologramUUID(UUID hologramUUID) {
        this.hologramUUID = hologramUUID;
    }

    public boolean showingHologram() {
        return this.f_19804_.m_135370_(SHOWING_HOLOGRAM);
    }

    public void setShowingHologram(boolean showingHologram) {
        this.f_19804_.m_135381_(SHOWING_HOLOGRAM, showingHologram);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(HOLOGRAM_ENTITY_ID, -1);
        this.f_19804_.m_135372_(SHOWING_HOLOGRAM, false);
    }

    /** Sets the entity id of the mob being scanned (-1: none). */
    public void setScanningId(int id) {
        this.scanningId = id;
    }

    /** The mob being scanned, or null. */
    public Entity getScanningMob() {
        return scanningId == -1 ? null : this.m_9236_().m_6815_(scanningId);
    }

    /** The entity the hologram shows: found by its UUID on the server, by the synched id on clients. */
    public Entity getHologramEntity() {
        if (hologramUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(hologramUUID);
        }
        int id = this.f_19804_.m_135370_(HOLOGRAM_ENTITY_ID);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    /** How far the scan beam is out, blended between the last two ticks. */
    public float getBeamProgress(float partialTick) {
        return (prevBeamProgress + (beamProgress - prevBeamProgress) * partialTick) / 5.0F;
    }

    /** How far the hologram has grown, blended between the last two ticks. */
    public float getHologramProgress(float partialTick) {
        return (prevHologramProgress + (hologramProgress - prevHologramProgress) * partialTick) / 5.0F;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (stopScanningFor > 0) {
            stopScanningFor--;
        }
        prevBeamProgress = beamProgress;
        prevHologramProgress = hologramProgress;
        boolean showingHologram = showingHologram();
        boolean scanning = getScanningMob() != null && !showingHologram;
        if (scanning && beamProgress < 5.0F) {
            beamProgress++;
        } else if (!scanning && beamProgress > 0.0F) {
            beamProgress--;
        }
        if (showingHologram && hologramProgress < 5.0F) {
            hologramProgress++;
        } else if (!showingHologram && hologramProgress > 0.0F) {
            hologramProgress--;
        }
        if (!this.m_9236_().f_46443_) {
            Entity hologram = getHologramEntity();
            this.f_19804_.m_135381_(HOLOGRAM_ENTITY_ID, hologram == null ? -1 : hologram.m_19879_());
        }
    }
}

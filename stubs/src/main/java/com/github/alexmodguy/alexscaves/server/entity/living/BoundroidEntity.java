// Stand-in for the caves mod's BoundroidEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import java.util.UUID;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A boundroid: a magnetic head on a chain whose other end is its winch. It is pulled along by the
 * winch, and slams down onto what is under it, hurting everything it lands among. The winch's
 * entity id is a synched value; a head that has none when it first ticks gets one above it.
 */
public class BoundroidEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> WINCH_ID = SynchedEntityData.m_135353_(BoundroidEntity.class, EntityDataSerializers.f_135028_);
    /** Ticks before it may slam again after a slam. */
    private static final int SLAM_COOLDOWN = 40;
    private static final float SLAM_DAMAGE = 6.0F;
    /** Reach of a slam around the head, in blocks. */
    private static final double SLAM_RANGE = 1.5D;

    /** True while the winch drags it up a wall. */
    public boolean draggedClimable;
    /** Ticks before it may slam again. */
    public int stopSlammingFor;
    private UUID winchUUID;
    private boolean slamming;
    private boolean scared;

    public BoundroidEntity(EntityType<? extends BoundroidEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WINCH_ID, -1);
    }

    /** registerGoals: it floats in water, hunts the nearest player and hits it when in reach. */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public UUID getWinchUUID() {
        return winchUUID;
    }

    public void setWinchUUID(UUID uuid) {
        this.winchUUID = uuid;
    }

    /** The winch at the chain's other end: by UUID on the server, by the synched id on clients. */
    public Entity getWinch() {
        if (winchUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(winchUUID);
        }
        int id = this.f_19804_.m_135370_(WINCH_ID);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    public void setSlamming(boolean slamming) {
        this.slamming = slamming;
    }

    public void setScared(boolean scared) {
        this.scared = scared;
    }

    /** The winch must not pull it up while it slams or is scared. */
    public boolean stopPullingUp() {
        return slamming || scared;
    }

    /**
     * tick: gives a head with no winch one (on its first tick), keeps the winch id synched, counts
     * the slam cooldown, and lands a slam once on the ground.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (stopSlammingFor > 0) {
            stopSlammingFor--;
        }
        if (!this.m_9236_().f_46443_) {
            if (this.f_19797_ == 1 && winchUUID == null) {
                // A head comes with its winch: on its first tick, one is put just above it.
                Entity made = ACEntityRegistry.BOUNDROID_WINCH.get().m_20615_(this.m_9236_());
                made.m_6034_(this.m_20185_(), this.m_20186_() + this.m_20206_(), this.m_20189_());
                this.m_9236_().m_7967_(made);
                winchUUID = made.m_20148_();
            }
            Entity winch = getWinch();
            int winchId = winch == null ? -1 : winch.m_19879_();
            if (this.f_19804_.m_135370_(WINCH_ID) != winchId) {
                this.f_19804_.m_135381_(WINCH_ID, winchId);
            }
            if (slamming && this.m_20096_()) {
                for (Entity entity : this.m_9236_().m_6443_(Entity.class, this.m_20191_().m_82400_(SLAM_RANGE),
                        e -> e != this && e != winch && e.m_6084_())) {
                    entity.m_6469_(this.m_269291_().m_269333_(this), SLAM_DAMAGE);
                }
                slamming = false;
                stopSlammingFor = SLAM_COOLDOWN;
            }
        }
    }
}

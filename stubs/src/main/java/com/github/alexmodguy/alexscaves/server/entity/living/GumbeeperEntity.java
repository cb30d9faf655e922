// Stand-in for the caves mod's GumbeeperEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A gumbeeper: it shoots gumballs and may blow up. */
public class GumbeeperEntity extends PathfinderMob implements PossessedByLicowitch {

    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(GumbeeperEntity.class, EntityDataSerializers.f_135028_);

    private boolean exploding;
    private float attackCharge;
    private boolean charged;
    private int gumballsLeft;
    private boolean shooting;

    private float explodeProgress;
    private float prevExplodeProgress;
    private float dialRot;
    private float prevDialRot;
    private float shootProgress;
    private float prevShootProgress;

    public GumbeeperEntity(EntityType<? extends GumbeeperEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public boolean isExploding() {
        return exploding;
    }

    /**
     * Here this only stores the flag: no tick in this stub reads it, so the mob never blows up and
     * explodeProgress stays 0, whereas the caves mod's gumbeeper counts up to its explosion while
     * exploding.
     */
    public void setExploding(boolean exploding) {
        this.exploding = exploding;
    }

    public void setAttackCharge(float attackCharge) {
        this.attackCharge = attackCharge;
    }

    public boolean isCharged() {
        return charged;
    }

    public void setCharged(boolean charged) {
        this.charged = charged;
    }

    public void setGumballsLeft(int gumballsLeft) {
        this.gumballsLeft = gumballsLeft;
    }

    public void setShooting(boolean shooting) {
        this.shooting = shooting;
    }

    @Override
    public int getPossessedByLicowitchId() {
        return this.f_19804_.m_135370_(POSSESSED_BY_LICOWITCH_ID);
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.f_19804_.m_135381_(POSSESSED_BY_LICOWITCH_ID, id);
    }
}

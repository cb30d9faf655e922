// Stand-in for the caves mod's GumbeeperEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A gumbeeper: it shoots gumballs and may blow up. */
public class GumbeeperEntity extends PathfinderMob implements PossessedByLicowitch {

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
    private int possessedByLicowitchId = -1;

    public GumbeeperEntity(EntityType<? extends GumbeeperEntity> type, Level level) {
        super(type, level);
    }

    public boolean isExploding() {
        return exploding;
    }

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
        return possessedByLicowitchId;
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.possessedByLicowitchId = id;
    }
}

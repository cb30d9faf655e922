// Stand-in for the caves mod's MineGuardianEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A mine guardian: a floating mine that scans for prey and explodes. */
public class MineGuardianEntity extends PathfinderMob {

    private boolean exploding;
    private boolean eyeClosed;
    private boolean scanning;

    private float explodeProgress;
    private float prevExplodeProgress;
    private float scanProgress;
    private float prevScanProgress;

    public MineGuardianEntity(EntityType<? extends MineGuardianEntity> type, Level level) {
        super(type, level);
    }

    public boolean isExploding() {
        return exploding;
    }

    public void setExploding(boolean exploding) {
        this.exploding = exploding;
    }

    public void setEyeClosed(boolean eyeClosed) {
        this.eyeClosed = eyeClosed;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /** How far the scan has gone, 0 to 1 (five steps), blended between the last two ticks. */
    public float getScanProgress(float partialTick) {
        return (prevScanProgress + (scanProgress - prevScanProgress) * partialTick) / 5.0F;
    }
}

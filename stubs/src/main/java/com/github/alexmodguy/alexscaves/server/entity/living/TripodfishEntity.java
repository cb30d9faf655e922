// Stand-in for the caves mod's TripodfishEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A tripodfish: it stands on the sea floor on its long fins. */
public class TripodfishEntity extends PathfinderMob {

    private boolean standing;

    private float landProgress;
    private float prevLandProgress;
    private float fishPitch;
    private float prevFishPitch;
    private float standProgress;
    private float prevStandProgress;

    public TripodfishEntity(EntityType<? extends TripodfishEntity> type, Level level) {
        super(type, level);
    }

    public boolean isStanding() {
        return standing;
    }

    public void setStanding(boolean standing) {
        this.standing = standing;
    }
}

// Stand-in for the caves mod's RadgillEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A radgill: a fish of acid waters. */
public class RadgillEntity extends PathfinderMob {

    private float landProgress;
    private float prevLandProgress;
    private float fishPitch;
    private float prevFishPitch;

    public RadgillEntity(EntityType<? extends RadgillEntity> type, Level level) {
        super(type, level);
    }
}

// Stand-in for the caves mod's LanternfishEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A lanternfish: a small glowing fish. */
public class LanternfishEntity extends PathfinderMob {

    private float landProgress;
    private float prevLandProgress;
    private float fishPitch;
    private float prevFishPitch;

    public LanternfishEntity(EntityType<? extends LanternfishEntity> type, Level level) {
        super(type, level);
    }
}

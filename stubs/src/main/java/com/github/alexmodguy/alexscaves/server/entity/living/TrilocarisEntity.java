// Stand-in for the caves mod's TrilocarisEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A trilocaris: a shrimp that crawls on the ground or swims. */
public class TrilocarisEntity extends PathfinderMob {

    public boolean crawling;

    private float groundProgress;
    private float prevGroundProgress;
    private float biteProgress;
    private float prevBiteProgress;

    public TrilocarisEntity(EntityType<? extends TrilocarisEntity> type, Level level) {
        super(type, level);
    }
}

// Stand-in for the caves mod's GloomothEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A gloomoth: a moth that flies to light. */
public class GloomothEntity extends PathfinderMob {

    private boolean flying;

    private float flyProgress;
    private float prevFlyProgress;
    private float flightPitch;
    private float prevFlightPitch;
    private float flightRoll;
    private float prevFlightRoll;

    public GloomothEntity(EntityType<? extends GloomothEntity> type, Level level) {
        super(type, level);
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }
}

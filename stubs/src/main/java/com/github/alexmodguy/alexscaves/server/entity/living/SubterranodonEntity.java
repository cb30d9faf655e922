// Stand-in for the caves mod's SubterranodonEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A subterranodon: a rideable flying reptile; its meter shows how long its rider may still fly. */
public class SubterranodonEntity extends DinosaurEntity {

    public float attackProgress;
    public float prevAttackProgress;

    private boolean flying;
    private boolean hovering;
    private float meterAmount = 1.0F;

    private float flyProgress;
    private float prevFlyProgress;
    private float hoverProgress;
    private float prevHoverProgress;
    private float flapAmount;
    private float prevFlapAmount;
    private float flightPitch;
    private float prevFlightPitch;
    private float flightRoll;
    private float prevFlightRoll;
    private float tailYaw;
    private float prevTailYaw;

    public SubterranodonEntity(EntityType<? extends SubterranodonEntity> type, Level level) {
        super(type, level);
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public void setHovering(boolean hovering) {
        this.hovering = hovering;
    }

    public float getMeterAmount() {
        return meterAmount;
    }
}

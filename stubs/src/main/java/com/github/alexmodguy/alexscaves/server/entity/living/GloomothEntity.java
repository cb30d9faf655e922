// Stand-in for the caves mod's GloomothEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.UnderzealotSacrifice;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A gloomoth: a moth that flies to light, and a sacrifice underzealots carry off. */
public class GloomothEntity extends PathfinderMob implements UnderzealotSacrifice {

    private boolean flying;
    /**
     * Ticks until the sacrifice an underzealot started on it (0 for none): only kept, as no stand-in
     * underzealot carries a mob off to sacrifice it.
     */
    private int sacrificeIn;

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

    @Override
    public void triggerSacrificeIn(int ticks) {
        this.sacrificeIn = ticks;
    }
}

// Stand-in for the game's PathNavigation (not available here): only what this project calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * A mob's way to a target. No path is searched: the mob turns toward the target and walks
 * straight at it until it is there or has been stuck against a wall for a second.
 */
public class PathNavigation {
    private static final double REACHED = 1.0;
    private static final int GIVE_UP_TICKS = 20;

    protected final Mob mob;
    private Vec3 target;
    private double speedModifier;
    private int stuckTicks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        this.stuckTicks = 0;
        return true;
    }

    /** moveTo(entity, speed): toward where the entity is now. */
    public boolean m_5624_(Entity entity, double speed) {
        return this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    /** isDone */
    public boolean m_26571_() {
        return this.target == null;
    }

    /** stop */
    public void m_26573_() {
        this.target = null;
        this.mob.f_20902_ = 0.0F;
    }

    /** Steers the mob one tick toward the target (the mob's server tick calls it). */
    public void tick() {
        if (this.target == null) {
            return;
        }
        double dx = this.target.f_82479_ - this.mob.m_20185_();
        double dz = this.target.f_82481_ - this.mob.m_20189_();
        if (dx * dx + dz * dz < REACHED * REACHED) {
            this.m_26573_();
            return;
        }
        if (this.mob.f_19862_ && ++this.stuckTicks > GIVE_UP_TICKS) {
            this.m_26573_();
            return;
        }
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.mob.m_146922_(yaw);
        this.mob.m_5616_(yaw);
        this.mob.f_20902_ = (float) this.speedModifier;
    }
}

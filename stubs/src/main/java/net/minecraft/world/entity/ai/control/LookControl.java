// Stand-in for the game's LookControl (not available here): only what this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head toward a point, a limited number of degrees per tick. */
public class LookControl {
    protected final Mob mob;
    private boolean looking;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt(entity, yaw step, pitch step): toward the entity's eyes. */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = entity.m_20185_();
        this.wantedY = entity.m_20188_();
        this.wantedZ = entity.m_20189_();
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.looking = true;
    }

    /** Turns the head one step (the mob's server tick calls it). */
    public void tick() {
        if (!this.looking) {
            return;
        }
        this.looking = false;
        double dx = this.wantedX - this.mob.m_20185_();
        double dy = this.wantedY - this.mob.m_20188_();
        double dz = this.wantedZ - this.mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180.0 / Math.PI));
        this.mob.m_5616_(Mth.m_14148_(this.mob.m_6080_(), yaw, this.yMaxRotSpeed));
        this.mob.m_146926_(Mth.m_14148_(this.mob.m_146909_(), pitch, this.xMaxRotAngle));
    }
}

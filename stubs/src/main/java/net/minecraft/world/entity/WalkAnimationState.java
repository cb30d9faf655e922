// Stand-in for the game's WalkAnimationState (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Limb swing of a walking entity: a speed that eases toward the movement and a running position. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** update: eases the speed toward the target and advances the position by it. */
    public void m_267566_(float targetSpeed, float factor) {
        this.speedOld = this.speed;
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
    }

    /** speed */
    public float m_267731_() {
        return this.speed;
    }

    /** speed(partialTick) */
    public float m_267711_(float partialTick) {
        return Mth.m_14179_(partialTick, this.speedOld, this.speed);
    }

    /** position */
    public float m_267756_() {
        return this.position;
    }

    /** position(partialTick) */
    public float m_267590_(float partialTick) {
        return this.position - this.speed * (1.0F - partialTick);
    }

    /** isMoving */
    public boolean m_267780_() {
        return this.speed > 1.0E-5F;
    }
}

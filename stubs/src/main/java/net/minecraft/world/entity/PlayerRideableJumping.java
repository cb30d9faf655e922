// Stand-in for the game's PlayerRideableJumping (not available here): only what this project calls.
package net.minecraft.world.entity;

/** A vehicle its rider can make jump: the rider holds jump to charge it and lets go to start it. */
public interface PlayerRideableJumping {

    /** canJump */
    boolean m_7132_();

    /** handleStartJump: the rider started a jump of this charge (0-100). */
    void m_7199_(int charge);
}

// Stand-in for the game's Input (not available here): only what this project calls.
package net.minecraft.client.player;

/** The local player's movement input for one tick. */
public class Input {
    /** leftImpulse, forwardImpulse */
    public float f_108566_;
    public float f_108567_;
    /** up, down, left, right */
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    /** jumping, shiftKeyDown */
    public boolean f_108572_;
    public boolean f_108573_;

    /** tick: the base input reads nothing (KeyboardInput reads the keys). */
    public void m_214106_(boolean sneaking, float sneakFactor) {
    }
}

// Stand-in for the game's AnimationState (not available here): only what this project calls.
package net.minecraft.world.entity;

/** A keyframe animation's run state: the tick it started at, or stopped. */
public class AnimationState {
    private static final int STOPPED = Integer.MIN_VALUE;
    private int startTick = STOPPED;

    /** animateWhen: starts (if not running) while the condition holds, stops otherwise. */
    public void m_246184_(boolean condition, int tickCount) {
        if (condition) {
            if (this.startTick == STOPPED) {
                this.startTick = tickCount;
            }
        } else {
            this.startTick = STOPPED;
        }
    }
}

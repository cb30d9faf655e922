// Stand-in for Citadel's Animation (not available here): only what this project calls.
package com.github.alexthe666.citadel.animation;

/**
 * One named-by-id animation of an animated entity: how many ticks it lasts.
 */
public class Animation {
    private static int nextId;

    private final int id;
    private final int duration;

    private Animation(int id, int duration) {
        this.id = id;
        this.duration = duration;
    }

    /** Makes a new animation lasting the given number of ticks; each gets its own id. */
    public static synchronized Animation create(int duration) {
        return new Animation(nextId++, duration);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "Animation[" + id + ", " + duration + " ticks]";
    }
}

// Stand-in for the game's CriteriaTriggers (not available here): only what this project calls.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.FilledBucketTrigger;

/** The game's advancement triggers. */
public final class CriteriaTriggers {
    /** FILLED_BUCKET */
    public static final FilledBucketTrigger f_10576_ = new FilledBucketTrigger();

    private CriteriaTriggers() {
    }
}

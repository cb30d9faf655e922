// Stand-in for the caves mod's NotorScanGoal (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * A notor picks the nearest living entity in reach and scans it until it leaves or dies. A scan
 * that runs its full time completes: the scanned entity becomes the notor's hologram, and the
 * notor rests before it scans again. It holds MOVE and LOOK while it scans, so a goal of better
 * priority with those flags keeps it from scanning.
 */
public class NotorScanGoal extends Goal {

    /** Reach within which a target is chosen, in blocks. */
    private static final double SCAN_RANGE = 12.0D;
    /** Reach within which a scan goes on, in blocks. */
    private static final double KEEP_RANGE = 20.0D;
    /** Ticks a scan runs before it completes (as long as the player form's scan). */
    private static final int SCAN_TIME = 100;
    /** Ticks the notor rests after a completed scan. */
    private static final int REST_TIME = 100;

    private final NotorEntity notor;
    private LivingEntity scanTarget;
    private int scanTime;

    public NotorScanGoal(NotorEntity notor) {
        this.notor = notor;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** canUse: not resting, and some other living entity is within reach. */
    public boolean m_8036_() {
        if (notor.stopScanningFor > 0) {
            return false;
        }
        AABB box = notor.m_20191_().m_82400_(SCAN_RANGE);
        LivingEntity nearest = null;
        double best = SCAN_RANGE * SCAN_RANGE;
        for (LivingEntity candidate : notor.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != notor && e.m_6084_() && !(e instanceof NotorEntity))) {
            double dist = candidate.m_20280_(notor);
            if (dist <= best) {
                best = dist;
                nearest = candidate;
            }
        }
        scanTarget = nearest;
        return scanTarget != null;
    }

    /** canContinueToUse: the target lives and stays within reach, and the notor is not resting. */
    public boolean m_8045_() {
        return scanTarget != null && scanTarget.m_6084_() && notor.stopScanningFor <= 0
                && scanTarget.m_20280_(notor) <= KEEP_RANGE * KEEP_RANGE;
    }

    /** start: the notor shows whom it scans. */
    public void m_8056_() {
        notor.setScanningId(scanTarget == null ? -1 : scanTarget.m_19879_());
        scanTime = 0;
    }

    /** tick: once the scan has run its time, the scanned entity is the hologram, and the notor rests. */
    public void m_8037_() {
        if (++scanTime >= SCAN_TIME) {
            notor.setHologramUUID(scanTarget.m_20148_());
            notor.stopScanningFor = REST_TIME;
        }
    }

    /** stop */
    public void m_8041_() {
        notor.setScanningId(-1);
        scanTarget = null;
    }
}

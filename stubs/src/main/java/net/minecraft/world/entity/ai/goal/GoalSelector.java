// Stand-in for the game's GoalSelector (not available here): only what this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A mob's goals by priority (lower runs first). Each tick: running goals that can no longer
 * continue stop; idle goals start in priority order when they can be used and no running goal
 * of the same or better priority holds one of their flags (worse, interruptable holders are
 * stopped); then every running goal ticks.
 */
public class GoalSelector {

    private final List<Entry> goals = new ArrayList<>();

    /** Which running goal holds each flag. */
    private final Map<Goal.Flag, Entry> locked = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    /** removeAllGoals matching the filter; running ones are stopped first. */
    public void m_262460_(Predicate<Goal> filter) {
        for (Entry e : new ArrayList<>(goals)) {
            if (filter.test(e.goal)) {
                if (e.running) {
                    stop(e);
                }
                goals.remove(e);
            }
        }
    }

    /** tick */
    public void m_25373_() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.m_8045_()) {
                stop(e);
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (!e.running && canReplaceAll(e) && e.goal.m_8036_()) {
                for (Goal.Flag flag : e.goal.m_7684_()) {
                    Entry holder = locked.get(flag);
                    if (holder != null && holder != e) {
                        stop(holder);
                    }
                    locked.put(flag, e);
                }
                e.running = true;
                e.goal.m_8056_();
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running) {
                e.goal.m_8037_();
            }
        }
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag flag : e.goal.m_7684_()) {
            Entry holder = locked.get(flag);
            if (holder != null && holder != e
                    && (holder.priority <= e.priority || !holder.goal.m_6767_())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.m_8041_();
        locked.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}

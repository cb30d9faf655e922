// Stand-in for the game's ProfilerFiller (not available here): only what this project calls.
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps the stack of open profiler sections; nothing is timed. */
public class ProfilerFiller {
    private final Deque<String> sections = new ArrayDeque<>();

    /** push */
    public void m_6180_(String name) {
        sections.push(name);
    }

    /** pop */
    public void m_7238_() {
        if (sections.isEmpty()) {
            throw new IllegalStateException("Profiler popped more than pushed");
        }
        sections.pop();
    }
}

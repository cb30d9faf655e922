// Stand-in for the game's Util (not available here): only what this project calls.
package net.minecraft;

/** Small shared helpers. */
public final class Util {
    private Util() {
    }

    /** getMillis: a monotonic clock in milliseconds */
    public static long m_137550_() {
        return System.nanoTime() / 1000000L;
    }
}

// Stand-in for the game's TickTask (not available here): only what this project calls.
package net.minecraft.server;

/** Work queued on the server, stamped with the tick it was meant for. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}

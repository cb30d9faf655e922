// Stand-in for the caves mod's WatcherPossessionAccessor (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** Added to players: whether a watcher possesses them right now. */
public interface WatcherPossessionAccessor {

    void setPossessedByWatcher(boolean possessed);

    boolean isPossessedByWatcher();
}

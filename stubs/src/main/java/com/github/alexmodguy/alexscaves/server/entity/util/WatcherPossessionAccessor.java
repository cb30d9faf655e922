// Stand-in for the caves mod's WatcherPossessionAccessor (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

public interface WatcherPossessionAccessor {
}

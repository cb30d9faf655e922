// Stand-in for the caves mod's UnderzealotSacrifice (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** A mob underzealots can carry off and sacrifice. */
public interface UnderzealotSacrifice {

    /** Starts the sacrifice after the given number of ticks. */
    void triggerSacrificeIn(int ticks);
}

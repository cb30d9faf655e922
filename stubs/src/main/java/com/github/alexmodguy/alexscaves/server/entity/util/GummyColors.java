// Stand-in for the caves mod's GummyColors (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** The colors of gummy mobs (gummy bears, sweetish fish). */
public enum GummyColors {
    RED,
    GREEN,
    YELLOW,
    BLUE,
    PINK;

    /** The color with that ordinal, wrapped into range. */
    public static GummyColors fromOrdinal(int ordinal) {
        GummyColors[] all = values();
        return all[Math.floorMod(ordinal, all.length)];
    }
}

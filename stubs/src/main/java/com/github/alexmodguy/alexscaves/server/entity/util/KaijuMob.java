// Stand-in for the caves mod's KaijuMob (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** Marks the giant mobs (kaiju) that spare each other. */
public interface KaijuMob {
}

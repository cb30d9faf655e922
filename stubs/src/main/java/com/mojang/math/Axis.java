// Stand-in for the game's Axis (not available here): only what this project calls.
package com.mojang.math;

public interface Axis {
}

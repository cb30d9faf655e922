// Stand-in for the game's Mth (not available here): only what this project calls.
package net.minecraft.util;

public class Mth {
}

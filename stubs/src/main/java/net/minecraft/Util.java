// Stand-in for the game's Util (not available here): only what this project calls.
package net.minecraft;

public class Util {
}

// Stand-in for the game's Explosion (not available here): only what this project calls.
package net.minecraft.world.level;

public class Explosion {
    public enum BlockInteraction {
    }
}

// Stand-in for the game's Goal (not available here): only what this project calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public enum Flag {
    }
}

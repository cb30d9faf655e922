// Stand-in for the game's GoalSelector (not available here): only what this project calls.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}

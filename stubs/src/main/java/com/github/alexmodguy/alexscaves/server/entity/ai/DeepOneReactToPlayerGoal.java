// Stand-in for the caves mod's DeepOneReactToPlayerGoal (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import net.minecraft.world.entity.ai.goal.Goal;

public class DeepOneReactToPlayerGoal extends Goal {
}

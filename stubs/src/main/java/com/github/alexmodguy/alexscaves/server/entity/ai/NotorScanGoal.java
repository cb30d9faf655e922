// Stand-in for the caves mod's NotorScanGoal (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import net.minecraft.world.entity.ai.goal.Goal;

public class NotorScanGoal extends Goal {
}

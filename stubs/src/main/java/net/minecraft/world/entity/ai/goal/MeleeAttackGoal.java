// Stand-in for the game's MeleeAttackGoal (not available here): only what this project calls.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal {
}

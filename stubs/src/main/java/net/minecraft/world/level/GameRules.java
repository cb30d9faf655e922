// Stand-in for the game's GameRules (not available here): only what this project calls.
package net.minecraft.world.level;

public class GameRules {
}

// Stand-in for the game's Score (not available here): only what this project calls.
package net.minecraft.world.scores;

public class Score {
}

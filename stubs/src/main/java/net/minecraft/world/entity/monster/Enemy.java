// Stand-in for the game's Enemy (not available here): only what this project calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}

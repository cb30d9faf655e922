// Stand-in for the game's Inventory (not available here): only what this project calls.
package net.minecraft.world.entity.player;

public class Inventory {
}

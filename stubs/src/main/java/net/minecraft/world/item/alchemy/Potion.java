// Stand-in for the game's Potion (not available here): only what this project calls.
package net.minecraft.world.item.alchemy;

public class Potion {
}

// Stand-in for the game's Items (not available here): only what this project calls.
package net.minecraft.world.item;

public class Items {
}

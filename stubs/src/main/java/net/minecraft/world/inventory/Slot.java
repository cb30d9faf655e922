// Stand-in for the game's Slot (not available here): only what this project calls.
package net.minecraft.world.inventory;

public class Slot {
}

// Stand-in for the game's PotionUtils (not available here): only what this project calls.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}

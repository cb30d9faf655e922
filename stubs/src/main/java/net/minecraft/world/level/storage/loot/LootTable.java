// Stand-in for the game's LootTable (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}

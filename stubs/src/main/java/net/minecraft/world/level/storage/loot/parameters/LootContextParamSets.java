// Stand-in for the game's LootContextParamSets (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}

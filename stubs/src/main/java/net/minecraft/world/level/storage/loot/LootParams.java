// Stand-in for the game's LootParams (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}

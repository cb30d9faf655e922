// Stand-in for the game's LootDataManager (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** The server's loot tables by id. */
public class LootDataManager {

    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    public LootDataManager() {
    }

    /** getLootTable: the table of that id, or the empty table. */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.getOrDefault(id, LootTable.f_79105_);
    }

    /** Stores a table (stand-in: the host fills tables here instead of loading data packs). */
    public void put(ResourceLocation id, LootTable table) {
        tables.put(id, table);
    }
}

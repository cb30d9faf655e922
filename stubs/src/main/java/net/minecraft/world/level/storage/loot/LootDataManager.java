// Stand-in for the game's LootDataManager (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server's loot tables by id, read from data: the file data/NS/loot_tables/PATH.json on the
 * classpath. The stand-in reads the item entries of each pool ("type": "minecraft:item", the item
 * under "name"), each dropping one of its item (rolls, weights, conditions and functions are not
 * modelled).
 */
public class LootDataManager {

    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    public LootDataManager() {
    }

    /** getLootTable: the table of that id, or the empty table. */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, LootDataManager::load);
    }

    private static LootTable load(ResourceLocation id) {
        String file = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = LootDataManager.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) {
                return LootTable.f_79105_;
            }
            List<LootTable.Entry> entries = new ArrayList<>();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement pool : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
                    for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject entry = element.getAsJsonObject();
                        if (entry.get("type").getAsString().equals("minecraft:item")) {
                            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                            entries.add(new LootTable.Entry(new ItemStack(item), 1.0F));
                        }
                    }
                }
            }
            return new LootTable(entries);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read loot table file " + file, e);
        }
    }
}

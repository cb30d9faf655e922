// Stand-in for the game's LootTable (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * What a loot roll yields. The stand-in keeps a plain list of entries, each an item stack
 * dropped with a chance; LootDataManager reads the tables from data files.
 */
public class LootTable {

    /** EMPTY */
    public static final LootTable f_79105_ = new LootTable(List.of());

    private final List<Entry> entries;

    public LootTable(List<Entry> entries) {
        this.entries = List.copyOf(entries);
    }

    /** getRandomItems: a copy of each entry's stack whose chance comes up. */
    public List<ItemStack> m_287195_(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        for (Entry e : entries) {
            if (e.chance >= 1.0F || params.m_287258_().f_46441_.m_188501_() < e.chance) {
                items.add(e.stack.m_41777_());
            }
        }
        return items;
    }

    /** One possible drop. */
    public static final class Entry {
        final ItemStack stack;
        final float chance;

        public Entry(ItemStack stack, float chance) {
            this.stack = stack.m_41777_();
            this.chance = chance;
        }
    }
}

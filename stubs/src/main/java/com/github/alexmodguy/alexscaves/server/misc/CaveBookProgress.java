// Stand-in for the caves mod's CaveBookProgress (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's cave book progress: per chapter (biome key) the last unlocked subcategory, kept in a
 * CompoundTag under the player's persistent data.
 */
public class CaveBookProgress {

    private static final String KEY = "AlexsCavesBookProgress";

    private final CompoundTag tag;

    private CaveBookProgress(CompoundTag tag) {
        this.tag = tag;
    }

    public static CaveBookProgress getCaveBookProgress(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        return new CaveBookProgress(data.m_128441_(KEY) ? data.m_128469_(KEY) : new CompoundTag());
    }

    public static void saveCaveBookProgress(CaveBookProgress progress, ServerPlayer player) {
        player.getPersistentData().m_128365_(KEY, progress.tag);
    }

    private Subcategory current(String biome) {
        if (!tag.m_128441_(biome)) {
            return Subcategory.EMPTY;
        }
        int i = tag.m_128451_(biome);
        Subcategory[] all = Subcategory.values();
        return all[Math.max(0, Math.min(i, all.length - 1))];
    }

    public boolean isUnlockedFor(String biome, Subcategory subcategory) {
        return current(biome).ordinal() >= subcategory.ordinal();
    }

    /** Unlocks the next subcategory of the chapter; false when all are unlocked already. */
    public boolean unlockNextFor(String biome) {
        Subcategory now = current(biome);
        if (now.ordinal() + 1 >= Subcategory.values().length) {
            return false;
        }
        tag.m_128405_(biome, now.ordinal() + 1);
        return true;
    }

    /** The book's pages of a chapter, in the order they unlock. */
    public enum Subcategory {
        EMPTY,
        BIOME,
        BLOCKS,
        ITEMS,
        MOBS,
        SECRETS
    }
}

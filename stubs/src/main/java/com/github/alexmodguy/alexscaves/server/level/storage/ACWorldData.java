// Stand-in for the caves mod's ACWorldData (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/** The caves mod's saved world data: here one plain instance per server level, kept in memory. */
public class ACWorldData {

    private static final Map<Level, ACWorldData> BY_LEVEL = new WeakHashMap<>();

    private final Map<UUID, Integer> deepOneReputation = new HashMap<>();

    /** The level's data; null on a client level, which has none. */
    public static ACWorldData get(Level level) {
        if (level == null || level.f_46443_) {
            return null;
        }
        synchronized (BY_LEVEL) {
            return BY_LEVEL.computeIfAbsent(level, l -> new ACWorldData());
        }
    }

    public int getDeepOneReputation(UUID player) {
        return deepOneReputation.getOrDefault(player, 0);
    }

    public void setDeepOneReputation(UUID player, int reputation) {
        deepOneReputation.put(player, reputation);
    }
}

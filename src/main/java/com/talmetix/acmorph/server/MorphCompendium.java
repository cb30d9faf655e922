/*
 * Advances the player's cave book progress for the morph family's chapter, one unlock at a time,
 * until the mobs subcategory is unlocked or no further unlock is possible. Progress is saved only
 * when something changed.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.CaveBookProgress;
import com.talmetix.acmorph.MorphFamily;
import com.talmetix.acmorph.MorphType;

import net.minecraft.server.level.ServerPlayer;

public final class MorphCompendium {

    private static final CaveBookProgress.Subcategory REVEAL_UP_TO =
            CaveBookProgress.Subcategory.MOBS;

    private MorphCompendium() {}

    public static void reveal(ServerPlayer player, MorphType type) {
        if (type == null) return;
        String biome = biomeKey(type.family);

        CaveBookProgress progress = CaveBookProgress.getCaveBookProgress(player);
        boolean changed = false;
        // Unlock chapter entries one step at a time until the mobs page is reached
        for (int step = 0; step < CaveBookProgress.Subcategory.values().length; step++) {
            if (progress.isUnlockedFor(biome, REVEAL_UP_TO)) break;
            if (!progress.unlockNextFor(biome)) break;
            changed = true;
        }
        if (changed) {
            CaveBookProgress.saveCaveBookProgress(progress, player);
        }
    }

    private static String biomeKey(MorphFamily family) {
        return "alexscaves:" + family.bookChapter;
    }
}

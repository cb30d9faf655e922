// Stand-in for the game's FilledBucketTrigger (not available here): only what this project calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The "filled a bucket" advancement trigger. No advancements exist here; each firing is recorded. */
public class FilledBucketTrigger {
    private final Map<UUID, List<ItemStack>> fired = new ConcurrentHashMap<>();

    /** trigger */
    public void m_38772_(ServerPlayer player, ItemStack stack) {
        fired.computeIfAbsent(player.m_20148_(), id -> Collections.synchronizedList(new ArrayList<>())).add(stack);
    }

}

/*
 * While player.m_5830_() holds, counts down once per call and, every COOLDOWN calls, breaks the
 * breakable blocks in a 3 by 3 column from the player's feet up, subject to the mob-griefing rule.
 * When that check fails the countdown is dropped, so it restarts from the full COOLDOWN.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public final class MorphBlockBreaker {

    private static final int COOLDOWN = 20;

    private static final Map<UUID, Integer> TICKS = new ConcurrentHashMap<>();

    private MorphBlockBreaker() {}

    public static void tick(ServerPlayer player) {
        if (!player.m_5830_()) {
            TICKS.remove(player.m_20148_());
            return;
        }
        // A missing entry starts at COOLDOWN, so the first call stores 19 and the first break
        // comes on the 20th consecutive call. The counter is reset before the griefing check, so a
        // refused round still waits a full cooldown.
        int remaining = TICKS.getOrDefault(player.m_20148_(), COOLDOWN) - 1;
        if (remaining > 0) {
            TICKS.put(player.m_20148_(), remaining);
            return;
        }
        TICKS.put(player.m_20148_(), COOLDOWN);

        Level level = player.m_9236_();
        if (!ForgeEventFactory.getMobGriefingEvent(level, player)) return;

        int x = Mth.m_14107_(player.m_20185_());
        int y = Mth.m_14107_(player.m_20186_());
        int z = Mth.m_14107_(player.m_20189_());
        boolean brokeAny = false;
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                // oy runs from 0 to 3, giving four layers, so up to 36 blocks are checked, and
                // each must pass the entity, tag and Forge event checks.
                for (int oy = 0; oy <= 3; oy++) {
                    BlockPos pos = new BlockPos(x + ox, y + oy, z + oz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.canEntityDestroy(level, pos, player)) continue;
                    if (state.m_204336_(ACTagRegistry.UNMOVEABLE)) continue;
                    if (!ForgeEventFactory.onEntityDestroyBlock(player, pos, state)) continue;
                    brokeAny |= level.m_46953_(pos, true, player);
                }
            }
        }
        // Level event 1022: block-break sound
        if (brokeAny) level.m_5898_(null, 1022, player.m_20183_(), 0);
    }

    public static void clear(UUID player) {
        TICKS.remove(player);
    }
}

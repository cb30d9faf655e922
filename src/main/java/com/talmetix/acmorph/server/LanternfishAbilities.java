package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Lanternfish morph: breath out of water and the flopping sound on land. The shared fish flags and
 * carrying live in {@link SweetishFishAbilities}.
 */
public final class LanternfishAbilities {
    /**
     * Shorter than the Hullbreaker's. With the -20 grace, the first damage comes 220 ticks out of
     * water and then every 20 ticks.
     */
    private static final int MAX_AIR = 200;
    private static final int DRY_OUT_GRACE = -20;
    private static final float DRY_OUT_DAMAGE = 2f;

    /**
     * A missing entry counts as full air.
     */
    private static final Map<UUID, Integer> AIR = new ConcurrentHashMap<>();

    private LanternfishAbilities() {
    }

    /** Whether the player counts as being in water. */
    public static boolean isInLiquid(Player player) {
        return player.m_20072_();
    }

    /**
     * Dry means not {@link #isInLiquid}, and no fluid at the feet or at the top of the bounding box.
     */
    public static boolean isDry(Player player) {
        if (isInLiquid(player)) {
            return false;
        }
        // Checks the block at the feet and the block at the top of the box. A player with fluid at
        // either is not dry.
        return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
                && player.m_9236_().m_6425_(BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_())).m_76178_();
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.LANTERNFISH) {
            return;
        }
        UUID id = player.m_20148_();
        SweetishFishAbilities.broadcastFlyingFlag(player);
        SweetishFishAbilities.broadcastBeachedFlag(player, isDry(player));

        // While carried, breath stays full.
        if (SweetishFishAbilities.tickCarryFor(player)) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
            return;
        }

        if (isInLiquid(player)) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
            return;
        }
        // Out of water the air drains; past the grace it hurts every 20 ticks.
        int air = AIR.getOrDefault(id, MAX_AIR) - 1;
        if (air <= DRY_OUT_GRACE) {
            air = 0;
            player.m_6469_(player.m_269291_().m_269483_(), DRY_OUT_DAMAGE);
        }
        AIR.put(id, air);

        // Flop sound while dry on the ground: once per landing, as the client's hop lifts it again.
        boolean grounded = player.m_20096_() || player.f_201939_;
        boolean flopping = isDry(player) && player.m_6084_() && !player.m_150110_().f_35935_ && !player.m_20159_();
        if (flopping && grounded) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.LANTERNFISH_FLOP.get(), SoundSource.NEUTRAL,
                    1.0f, player.m_6100_());
        }
    }

    public static void clear(ServerPlayer player) {
        SweetishFishAbilities.clear(player);
        clear(player.m_20148_());
    }

    /**
     * Also called through the ServerPlayer overload, after that overload already cleared the
     * shared fish state.
     */
    public static void clear(UUID player) {
        AIR.remove(player);
        SweetishFishAbilities.clear(player);
    }
}

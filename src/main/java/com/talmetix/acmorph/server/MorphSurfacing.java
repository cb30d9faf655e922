package com.talmetix.acmorph.server;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Gets a buried player back out into open space.
 *
 * <ul>
 *   <li><b>Nearest spot.</b> If the player's feet or head block is suffocating, they are moved to the
 *       nearest space they can stand in within the search box.</li>
 *   <li><b>Straight up.</b> Failing that, a vertical climb to the first standable spot above.</li>
 * </ul>
 */
public final class MorphSurfacing {

    private static final int SEARCH_HORIZONTAL = 4;
    private static final int SEARCH_VERTICAL = 24;

    private MorphSurfacing() {}

    /** Runs the self-rescue check for one player. Cheap when fine. */
    public static void rescue(ServerPlayer player) {
        if (!player.m_6084_()) return;
        if (!isBuried(player.m_9236_(), player.m_20183_())) return;
        // Try to find a nearby spot first; if there isn't one within reach, go straight up.
        Vec3 spot = nearestStandable(player.m_9236_(), player.m_20182_());
        if (spot == null) {
            spot = straightUp(player.m_9236_(), player.m_20182_());
        }
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
    }

    /** True when the player's foot block or the block above it is suffocating — they are trapped. */
    private static boolean isBuried(Level level, BlockPos feet) {
        return level.m_8055_(feet).m_60828_(level, feet)
            || level.m_8055_(feet.m_7494_()).m_60828_(level, feet.m_7494_());
    }

    /**
     * Finds the nearest "standable" spot — solid floor under 2 blocks of clearance — within
     * {@link #SEARCH_HORIZONTAL} blocks horizontally and {@link #SEARCH_VERTICAL} blocks up or down.
     * Ties prefer the higher spot.
     *
     * @return the player-coordinate to teleport to, or {@code null} when nothing fits.
     */
    @Nullable
    public static Vec3 nearestStandable(Level level, Vec3 from) {
        int px = Mth.m_14107_(from.f_82479_);
        int py = Mth.m_14107_(from.f_82480_);
        int pz = Mth.m_14107_(from.f_82481_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (int dx = -SEARCH_HORIZONTAL; dx <= SEARCH_HORIZONTAL; dx++) {
            for (int dz = -SEARCH_HORIZONTAL; dz <= SEARCH_HORIZONTAL; dz++) {
                for (int dy = -SEARCH_VERTICAL; dy <= SEARCH_VERTICAL; dy++) {
                    int ny = py + dy;
                    if (ny <= level.m_141937_() || ny >= level.m_151558_() - 1) continue;
                    cursor.m_122178_(px + dx, ny, pz + dz);
                    if (isStandable(level, cursor)) {
                        Vec3 spot = new Vec3(cursor.m_123341_() + 0.5, ny, cursor.m_123343_() + 0.5);
                        double score = spot.m_82557_(from);
                        if (score < bestScore || (score == bestScore && best != null && ny > best.f_82480_)) {
                            bestScore = score;
                            best = spot;
                        }
                    }
                }
            }
        }
        return best;
    }

    private static Vec3 straightUp(Level level, Vec3 from) {
        int px = Mth.m_14107_(from.f_82479_);
        int pz = Mth.m_14107_(from.f_82481_);
        int py = Mth.m_14107_(from.f_82480_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = py; y < level.m_151558_() - 1; y++) {
            cursor.m_122178_(px, y, pz);
            if (isStandable(level, cursor)) {
                return new Vec3(px + 0.5, y, pz + 0.5);
            }
        }
        return from;
    }

    private static boolean isStandable(Level level, BlockPos feet) {
        BlockState below = level.m_8055_(feet.m_7495_());
        if (!below.m_280296_()) return false;
        return !level.m_8055_(feet).m_60828_(level, feet)
            && !level.m_8055_(feet.m_7494_()).m_60828_(level, feet.m_7494_());
    }
}

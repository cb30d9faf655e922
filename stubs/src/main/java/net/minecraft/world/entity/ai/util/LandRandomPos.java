// Stand-in for the game's LandRandomPos (not available here): only what this project calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Random land positions for wandering and fleeing mobs. */
public class LandRandomPos {

    private LandRandomPos() {
    }

    /**
     * getPosAway: a random standable spot within xzRange sideways and yRange up or down, on the
     * far side of the mob from the given point; null when ten tries find none.
     */
    public static Vec3 m_148521_(PathfinderMob mob, int xzRange, int yRange, Vec3 awayFrom) {
        Vec3 mobPos = mob.m_20182_();
        double awayX = mobPos.f_82479_ - awayFrom.f_82479_;
        double awayZ = mobPos.f_82481_ - awayFrom.f_82481_;
        RandomSource random = mob.m_217043_();
        Level level = mob.m_9236_();
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.m_188503_(2 * xzRange + 1) - xzRange;
            int dz = random.m_188503_(2 * xzRange + 1) - xzRange;
            if (dx * awayX + dz * awayZ < 0.0D) {
                dx = -dx;
                dz = -dz;
            }
            BlockPos column = BlockPos.m_274561_(mobPos.f_82479_ + dx, mobPos.f_82480_, mobPos.f_82481_ + dz);
            for (int dy = yRange; dy >= -yRange; dy--) {
                BlockPos feet = column.m_6630_(dy);
                if (level.m_8055_(feet).m_60795_()
                        && level.m_8055_(feet.m_7494_()).m_60795_()
                        && !level.m_8055_(feet.m_7495_()).m_60795_()) {
                    return Vec3.m_82539_(feet);
                }
            }
        }
        return null;
    }
}

// Stand-in for the caves mod's MagnetUtil (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Which entities magnets act on, and the pull of magnet blocks on them. */
public class MagnetUtil {

    /** How far a magnet block reaches, in blocks. */
    private static final int RANGE = 5;
    /** Motion added towards the magnet per tick. */
    private static final double PULL = 0.1D;

    /**
     * Whether magnets pull this entity. In the caves mod that comes from magnetic gear; nothing in
     * the stand-in carries any, so no entity is pulled unless a hook says otherwise.
     */
    public static boolean isPulledByMagnets(Entity entity) {
        return false;
    }

    /** Whether the entity sticks to a magnet it is pulled to: pulled and not sneaking. */
    public static boolean attachesToMagnets(Entity entity) {
        return isPulledByMagnets(entity) && !entity.m_6144_();
    }

    /**
     * The caves mod's magnetism, run in each living tick: an entity magnets pull drifts towards
     * the nearest azure or scarlet magnet in reach; one that attaches stays put once it touches it.
     */
    public static void tickMagnetism(Entity entity) {
        if (!isPulledByMagnets(entity)) {
            return;
        }
        Level level = entity.m_9236_();
        BlockPos at = entity.m_20183_();
        Vec3 center = entity.m_20191_().m_82399_();
        Vec3 nearest = null;
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-RANGE, -RANGE, -RANGE), at.m_7918_(RANGE, RANGE, RANGE))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(ACBlockRegistry.AZURE_MAGNET.get()) || state.m_60713_(ACBlockRegistry.SCARLET_MAGNET.get())) {
                Vec3 magnet = Vec3.m_82512_(pos);
                if (nearest == null || magnet.m_82557_(center) < nearest.m_82557_(center)) {
                    nearest = magnet;
                }
            }
        }
        if (nearest == null) {
            return;
        }
        if (attachesToMagnets(entity) && entity.m_20191_().m_82400_(0.1D).m_82381_(new AABB(nearest.m_82492_(0.5D, 0.5D, 0.5D), nearest.m_82520_(0.5D, 0.5D, 0.5D)))) {
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0F;
            return;
        }
        entity.m_20256_(entity.m_20184_().m_82549_(nearest.m_82546_(center).m_82541_().m_82490_(PULL)));
    }
}

// Stand-in for the game's ProjectileUtil (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entity boxes, for aiming and for projectiles. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getHitResultOnViewVector: along the entity's look for the range; the nearest matching
     * entity before the first block, else that block (or the miss).
     */
    public static HitResult m_278180_(Entity shooter, Predicate<Entity> filter, double range) {
        Vec3 from = shooter.m_146892_();
        Vec3 to = from.m_82549_(shooter.m_20154_().m_82490_(range));
        HitResult blockHit = shooter.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, shooter));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        AABB search = shooter.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        EntityHitResult entityHit = m_37287_(shooter, from, to, search, filter, from.m_82557_(to));
        return entityHit != null ? entityHit : blockHit;
    }

    /**
     * getEntityHitResult: the nearest entity (other than the shooter) in the box whose slightly
     * grown box the segment from..to crosses, within maxDistSqr of from. One whose box holds from,
     * or that rides with the shooter (the same root vehicle), is taken only when nothing else is hit.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity found = null;
        Vec3 foundAt = null;
        Entity spare = null;
        Vec3 spareAt = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB hitBox = candidate.m_20191_().m_82400_(candidate.m_6143_());
            Optional<Vec3> clip = hitBox.m_82371_(from, to);
            if (hitBox.m_82390_(from) || clip.isPresent() && candidate.m_20365_(shooter)
                    && from.m_82557_(clip.get()) < maxDistSqr) {
                if (spare == null) {
                    spare = candidate;
                    spareAt = clip.orElse(from);
                }
            } else if (clip.isPresent()) {
                double dist = from.m_82557_(clip.get());
                if (dist < best) {
                    found = candidate;
                    foundAt = clip.get();
                    best = dist;
                }
            }
        }
        if (found == null) {
            found = spare;
            foundAt = spareAt;
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}

// Stand-in for the caves mod's MineExplosion (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A mine guardian's blast. {@link #explode()} finds the living entities in reach,
 * {@link #finalizeExplosion(boolean)} hurts them (more the closer they stand) and pushes them
 * away. Blocks are left as they are in the stand-in.
 */
public class MineExplosion {

    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean underwater;
    private final Explosion.BlockInteraction interaction;
    private final List<LivingEntity> hit = new ArrayList<>();

    public MineExplosion(Level level, Entity source, double x, double y, double z, float radius, boolean underwater, Explosion.BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.underwater = underwater;
        this.interaction = interaction;
    }

    /** Collects the living entities within twice the radius, the source among them. */
    public void explode() {
        hit.clear();
        double reach = radius * 2.0D;
        AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (LivingEntity living : level.m_45976_(LivingEntity.class, box)) {
            if (living.m_20182_().m_82554_(new Vec3(x, y, z)) <= reach) {
                hit.add(living);
            }
        }
    }

    /** Hurts and pushes what {@link #explode()} found; {@code spawnParticles} only matters for drawing. */
    public void finalizeExplosion(boolean spawnParticles) {
        double reach = radius * 2.0D;
        Vec3 center = new Vec3(x, y, z);
        for (LivingEntity living : hit) {
            Vec3 away = living.m_20182_().m_82546_(center);
            double dist = away.m_82553_();
            double impact = 1.0D - dist / reach;
            if (impact <= 0.0D) {
                continue;
            }
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            living.m_6469_(damageSource(living), damage);
            if (dist > 0.0D) {
                Vec3 push = away.m_82541_().m_82490_(impact);
                living.m_20256_(living.m_20184_().m_82549_(push));
            }
        }
        hit.clear();
    }

    private DamageSource damageSource(LivingEntity target) {
        if (source instanceof Player player) {
            return target.m_269291_().m_269075_(player);
        }
        if (source instanceof LivingEntity living) {
            return target.m_269291_().m_269333_(living);
        }
        return target.m_269291_().m_269425_();
    }
}

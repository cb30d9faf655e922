package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.entity.MorphTailEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The world-query helpers that decide which living entities the morph's attacks treat as targets.
 *
 * <p>Multipart creatures resolve to a single target: a Gum Worm segment maps to its head, a morph
 * tail or Magnetron part entity maps to its owning player, and a Magnetron boss whose parts overlap
 * the query box maps to the boss itself.
 */
public final class MorphTargets {

    private static final double PART_SCAN_RADIUS = 8.0;
    private static final double MAGNETRON_PART_REACH = 4.0;

    private MorphTargets() {}

    /** Bosses that must not be grabbed: the Warden, the Wither, the Ender Dragon and its body parts. */
    public static boolean isUngrabbableBoss(Entity e) {
        return e instanceof Warden
            || e instanceof WitherBoss
            || e instanceof EnderDragon
            || e instanceof EnderDragonPart;
    }

    public static List<LivingEntity> livingTargets(Level level, AABB area, Predicate<Entity> filter) {
        Predicate<Entity> f = filter == null ? e -> true : filter;
        // LinkedHashSet so the passes below cannot add the same creature twice.
        LinkedHashSet<LivingEntity> out = new LinkedHashSet<>(level.m_6443_(LivingEntity.class, area, f::test));
        // A Gum Worm segment stands in for its living head.
        for (GumWormSegmentEntity seg : level.m_45976_(GumWormSegmentEntity.class, area)) {
            if (seg.getHeadEntity() instanceof LivingEntity head && head.m_6084_() && f.test(head)) out.add(head);
        }
        // A morph tail stands in for the player who owns it.
        for (MorphTailEntity tail : level.m_45976_(MorphTailEntity.class, area)) {
            Player owner = tail.getOwner();
            if (owner != null && owner.m_6084_() && f.test(owner)) out.add(owner);
        }
        // A morphed Magnetron's part entities stand in for the owning player.
        for (MorphMagnetronPartEntity part : level.m_45976_(MorphMagnetronPartEntity.class, area)) {
            Player owner = part.getOwner();
            if (owner != null && owner.m_6084_() && f.test(owner)) out.add(owner);
        }
        // Magnetron boss parts can stick out past the root's box, so scan a wider box and
        // count the boss when any of its parts overlaps the query area.
        for (MagnetronEntity mag : level.m_45976_(MagnetronEntity.class, area.m_82400_(MAGNETRON_PART_REACH))) {
            if (out.contains(mag) || !mag.isFunctionallyMultipart() || !mag.m_6084_() || !f.test(mag)) continue;
            for (MagnetronPartEntity p : mag.allParts) {
                if (p != null && p.m_20191_().m_82381_(area)) {
                    out.add(mag);
                    break;
                }
            }
        }
        return new ArrayList<>(out);
    }

    /** True for Gum Worms, multipart Magnetrons, and players morphed into such a creature. */
    public static boolean isMultipart(LivingEntity e) {
        if (e instanceof GumWormEntity) return true;
        if (e instanceof MagnetronEntity mag) {
            return mag.isFunctionallyMultipart();
        }
        if (e instanceof Player p) {
            MorphType type = MorphQuery.getType(p);
            if (type == MorphType.GUM_WORM || type == MorphType.CORRODENT) return true;
            return type == MorphType.MAGNETRON
                && MorphQuery.isMagnetronFormed(p);
        }
        return false;
    }

    /** Extra aim points for a multipart: each part's box center (a Magnetron) or the box centers of a
     *  formed Magnetron player's own part entities. Empty for other targets. */
    private static List<Vec3> extraAimPoints(Entity origin, LivingEntity target) {
        if (target instanceof MagnetronEntity mag
            && mag.isFunctionallyMultipart()) {
            List<Vec3> pts = new ArrayList<>(mag.allParts.length);
            for (MagnetronPartEntity p : mag.allParts) {
                if (p != null) pts.add(p.m_20191_().m_82399_());
            }
            return pts;
        }
        // A formed Magnetron player's parts are separate MorphMagnetronPartEntity boxes owned by them.
        if (target instanceof Player pl
            && MorphQuery.isMagnetronFormed(pl)) {
            List<Vec3> pts = new ArrayList<>();
            for (MorphMagnetronPartEntity part : origin.m_9236_().m_45976_(
                    MorphMagnetronPartEntity.class, pl.m_20191_().m_82400_(PART_SCAN_RADIUS))) {
                if (part.getOwner() == pl) pts.add(part.m_20191_().m_82399_());
            }
            return pts;
        }
        return List.of();
    }

    private static double bestAimDot(Entity origin, Vec3 eye, Vec3 look, LivingEntity target) {
        double best = look.m_82526_(aimCenter(target).m_82546_(eye).m_82541_());
        for (Vec3 pt : extraAimPoints(origin, target)) {
            best = Math.max(best, look.m_82526_(pt.m_82546_(eye).m_82541_()));
        }
        return best;
    }

    /** Distance to a target, collapsing a multipart to its nearest piece. */
    public static double distanceTo(Entity origin, LivingEntity target) {
        double best = origin.m_20270_(target);
        if (!isMultipart(target)) return best;
        AABB scan = origin.m_20191_().m_82400_(PART_SCAN_RADIUS);
        for (GumWormSegmentEntity seg : origin.m_9236_().m_45976_(GumWormSegmentEntity.class, scan)) {
            if (seg.getHeadEntity() == target) best = Math.min(best, origin.m_20270_(seg));
        }
        for (MorphTailEntity tail : origin.m_9236_().m_45976_(MorphTailEntity.class, scan)) {
            if (tail.getOwner() == target) best = Math.min(best, origin.m_20270_(tail));
        }
        // Part boxes can sit well away from the root's bounds.
        for (Vec3 pt : extraAimPoints(origin, target)) {
            best = Math.min(best, origin.m_20182_().m_82554_(pt));
        }
        return best;
    }

    /** Aim point of a target: its box center, raised 3 blocks for a formed Magnetron player. */
    public static Vec3 aimCenter(LivingEntity target) {
        Vec3 c = target.m_20191_().m_82399_();
        if (target instanceof Player pl && MorphQuery.isMagnetronFormed(pl)) {
            return c.m_82520_(0.0, 3.0, 0.0);
        }
        return c;
    }

    /** Direct reach with line of sight, OR a multipart's nearest-piece reach. */
    public static boolean canReach(Player player, LivingEntity target, double reach) {
        if (player.m_20270_(target) < reach && player.m_142582_(target)) return true;
        return isMultipart(target) && distanceTo(player, target) < reach;
    }

    /** "What am I looking at" pick, excluding creative-mode players. */
    public static LivingEntity pickAimedTarget(ServerPlayer player, double range) {
        return pickAimedTarget(player, range, false);
    }

    /**
     * @param includeCreative whether creative-mode players may be picked.
     */
    public static LivingEntity pickAimedTarget(ServerPlayer player, double range, boolean includeCreative) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDot = 0.80;
        for (LivingEntity e : livingTargets(player.m_9236_(), player.m_20191_().m_82400_(range), null)) {
            if (e == player || !e.m_6084_() || e.m_5833_()) continue;
            if (e instanceof Player other && (!includeCreative && other.m_7500_() || other.m_5833_())) continue;
            if (distanceTo(player, e) > range) continue;
            // Multiparts skip the line-of-sight check; other targets need it.
            if (!player.m_142582_(e) && !isMultipart(e)) continue;
            double dot = bestAimDot(player, eye, look, e);
            if (dot > bestDot) { bestDot = dot; best = e; }
        }
        return best;
    }
}

// Stand-in for the game's NearestAttackableTargetGoal (not available here): only what the caves mod's stand-ins call.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Makes the nearest living entity of a class within 16 blocks the mob's target (players
 * in creative or spectating are passed over), and keeps it while it stays alive and in range.
 * No line of sight is modelled.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {

    protected final Mob f_26135_;
    private final Class<T> targetType;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.f_26135_ = mob;
        this.targetType = targetType;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** The follow range, in blocks (the stand-in has no follow range attribute). */
    private static double range() {
        return 16.0D;
    }

    private static boolean attackable(LivingEntity entity) {
        return entity.m_6084_() && !(entity instanceof Player player && (player.m_5833_() || player.m_7500_()));
    }

    @Override
    public boolean m_8036_() {
        double best = range() * range();
        target = null;
        for (T candidate : f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82400_(range()),
                e -> e != f_26135_ && attackable(e))) {
            double dist = candidate.m_20280_(f_26135_);
            if (dist <= best) {
                best = dist;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity current = f_26135_.m_5448_();
        return current != null && attackable(current) && current.m_20280_(f_26135_) <= range() * range();
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
    }
}

// Stand-in for the game's MeleeAttackGoal (not available here): only what this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Attacks the mob's target when it is within reach, once per cooldown. No pathfinding here:
 * the mob hits what comes within reach.
 */
public class MeleeAttackGoal extends Goal {

    /** mob */
    protected final PathfinderMob f_25540_;

    private final double speedModifier;

    private final boolean followingTargetEvenIfNotSeen;

    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, f_25540_.m_20280_(target));
    }

    /** checkAndPerformAttack (mixin target "checkAndPerformAttack"): hits when in reach and ready. */
    protected void m_6739_(LivingEntity enemy, double distToEnemySqr) {
        if (distToEnemySqr <= m_6639_(enemy) && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            enemy.m_6469_(f_25540_.m_269291_().m_269333_(f_25540_), (float) f_25540_.m_21133_(Attributes.f_22281_));
        }
    }

    /** getAttackReachSqr: from the two widths, as the game measures it. */
    protected double m_6639_(LivingEntity enemy) {
        return f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + enemy.m_20205_();
    }
}

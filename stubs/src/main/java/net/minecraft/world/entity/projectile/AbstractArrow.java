// Stand-in for the game's AbstractArrow (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow-like projectile: hurts by its speed, sticks in blocks, may be picked up. */
public class AbstractArrow extends Projectile {
    /** pickup */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    protected boolean inGround;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** Shot by a living shooter: starts at its eyes, owned by it, pickable if a player shot it. */
    public AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        this.m_146867_();
        this.m_5602_(shooter);
        if (shooter instanceof Player) {
            this.f_36705_ = Pickup.ALLOWED;
        }
    }

    protected void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    @Override
    protected float gravity() {
        return 0.05F;
    }

    @Override
    public void m_8119_() {
        if (this.inGround) {
            this.m_6075_();
            return;
        }
        super.m_8119_();
    }

    /** The damage source of this arrow hitting something: this arrow, shot by its owner. */
    protected DamageSource hitSource() {
        Entity owner = this.m_19749_();
        return this.m_269291_().arrow(this, owner);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.m_82443_();
        int damage = Mth.m_14165_(Math.max(0.0, this.m_20184_().m_82553_() * this.baseDamage));
        if (target.m_6469_(this.hitSource(), (float) damage)) {
            this.m_146870_();
        } else {
            this.m_20256_(this.m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.inGround = true;
    }

    /** Who may pick the arrow up. */
    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}

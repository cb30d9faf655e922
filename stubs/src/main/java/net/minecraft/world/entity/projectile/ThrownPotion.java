// Stand-in for the game's ThrownPotion (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** A splash potion: where it breaks, its effects reach the living within four blocks. */
public class ThrownPotion extends ThrowableItemProjectile {
    private static final double SPLASH_RANGE = 4.0;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity thrower) {
        super(EntityType.POTION, level, thrower);
    }

    @Override
    protected float gravity() {
        return 0.05F;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        this.splash();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        this.splash();
    }

    /** Closer ones get more of each effect's duration. */
    private void splash() {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        Potion potion = PotionUtils.m_43579_(this.item());
        AABB area = this.m_20191_().m_82400_(SPLASH_RANGE);
        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            double distSqr = this.m_20280_(living);
            if (distSqr >= SPLASH_RANGE * SPLASH_RANGE) {
                continue;
            }
            // A directly hit entity is scaled by distance too; the game gives it full strength.
            double scale = 1.0 - Math.sqrt(distSqr) / SPLASH_RANGE;
            for (MobEffectInstance effect : potion.m_43488_()) {
                // Instant effects also face this duration test here; the game applies them at
                // once, scaled.
                int duration = (int) (scale * effect.m_19557_() + 0.5);
                if (duration > 20) {
                    living.m_147207_(new MobEffectInstance(effect.m_19544_(), duration, effect.m_19564_(),
                            false, true, true), this.m_19749_());
                }
            }
        }
        this.m_146870_();
    }
}

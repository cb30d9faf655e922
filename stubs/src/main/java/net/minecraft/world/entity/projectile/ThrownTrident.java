// Stand-in for the game's ThrownTrident (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown trident: eight damage on the first hit, then it drops away. */
public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = ItemStack.f_41583_;
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(EntityType.TRIDENT, shooter, level);
        this.tridentItem = stack.m_41777_();
        this.setBaseDamage(8.0);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.dealtDamage) {
            return;
        }
        Entity target = result.m_82443_();
        this.dealtDamage = true;
        target.m_6469_(this.hitSource(), 8.0F);
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_ * -0.01, motion.f_82480_ * -0.1, motion.f_82481_ * -0.01);
    }
}

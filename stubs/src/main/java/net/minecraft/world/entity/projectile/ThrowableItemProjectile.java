// Stand-in for the game's ThrowableItemProjectile (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown item (potion, snowball...): it carries the stack it was made from. */
public class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Made by a thrower: starts at its eyes, owned by it. */
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level, LivingEntity thrower) {
        this(type, level);
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
        this.m_146867_();
        this.m_5602_(thrower);
    }

    /** setItem */
    public void m_37446_(ItemStack stack) {
        this.item = stack.m_41777_();
    }

    /** The stack it carries. */
    protected ItemStack item() {
        return this.item;
    }
}

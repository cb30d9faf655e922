// Stand-in for the game's SwordItem (not available here): only what this project calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A sword: held in the main hand it adds its attack damage; each hit it deals wears it by one. */
public class SwordItem extends Item {

    private final float attackDamage;

    public SwordItem(float attackDamage, Item.Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    /** hurtEnemy: the hit wears the sword by one. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> {
        });
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot != EquipmentSlot.MAINHAND ? super.m_7167_(slot) : ImmutableMultimap.of(Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION));
    }
}

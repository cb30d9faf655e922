// Stand-in for the game's Enchantment (not available here): only what this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;

/** A kind of enchantment, with the equipment slots where it counts for its wearer. */
public class Enchantment {

    private final EquipmentSlot[] slots;

    protected Enchantment(EquipmentSlot... slots) {
        this.slots = slots.clone();
    }

    /** The slots where it counts. */
    EquipmentSlot[] slots() {
        return slots;
    }

    /** getDamageBonus: extra melee damage at this level against the mob type (none here). */
    public float m_7335_(int level, MobType mobType) {
        return 0.0F;
    }
}

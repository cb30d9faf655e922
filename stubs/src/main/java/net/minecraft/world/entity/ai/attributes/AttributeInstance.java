// Stand-in for the game's AttributeInstance (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** One entity's value of an attribute: a base value plus modifiers. */
public class AttributeInstance {

    private final Attribute attribute;

    private double baseValue;

    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    /** The ids of the modifiers that are not saved. */
    private final Set<UUID> transientIds = new HashSet<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** getModifiers */
    public Collection<AttributeModifier> modifiers() {
        return Collections.unmodifiableCollection(modifiers.values());
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        baseValue = value;
    }

    /** getModifier: the modifier with this id, or null. */
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    /** addPermanentModifier: fails when a modifier with the same id is already applied. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id)) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id, modifier);
    }

    /** addTransientModifier: as addPermanentModifier, but not saved. */
    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        transientIds.add(modifier.id);
    }

    /** removeModifier by id (nothing when absent). */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
        transientIds.remove(id);
    }

    /** save: the base value and the modifiers, as the entity's data keeps them. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values()) {
            if (transientIds.contains(m.id)) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", m.id);
            entry.m_128359_("Name", m.name);
            entry.m_128347_("Amount", m.amount);
            entry.m_128405_("Operation", m.operation.ordinal());
            list.add(entry);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /** load: the base value and the modifiers saved by {@link #save()}, in place of those held. */
    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            AttributeModifier m = new AttributeModifier(entry.m_128342_("UUID"), entry.m_128461_("Name"),
                    entry.m_128459_("Amount"), AttributeModifier.Operation.values()[entry.m_128451_("Operation")]);
            modifiers.put(m.id, m);
        }
    }

    /**
     * getValue: base plus ADDITION amounts; then plus that sum times each MULTIPLY_BASE amount;
     * then times (1 + amount) for each MULTIPLY_TOTAL; kept in the attribute's range.
     */
    public double m_22135_() {
        double sum = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.ADDITION) {
                sum += m.amount;
            }
        }
        double value = sum;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += sum * m.amount;
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0D + m.amount;
            }
        }
        return attribute.m_6740_(value);
    }
}

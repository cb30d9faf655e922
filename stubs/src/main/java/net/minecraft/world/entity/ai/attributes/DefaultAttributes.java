// Stand-in for the game's DefaultAttributes (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The attribute sets of living entity types. The host fills it: the Forge attribute creation
 * event's puts and the caves mod's types go through {@link #put}.
 */
public class DefaultAttributes {

    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    static {
        // The game's own types whose attributes the project reads: the frog's health, speed and bite.
        put(EntityType.f_217012_, AttributeSupplier.m_22244_().m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 1.0D).m_22268_(Attributes.f_22281_, 10.0D).m_22265_());
        // The wolf's health, speed and bite.
        put(EntityType.WOLF, AttributeSupplier.m_22244_().m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22281_, 4.0D).m_22265_());
    }

    private DefaultAttributes() {
    }

    /** getSupplier: the type's attributes, or null when none were registered. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.get(type);
    }

    /** Registers a type's attributes (stand-in hook for the attribute creation event). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}

// Stand-in for the game's EnumProperty (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A property whose values are enum constants. */
public class EnumProperty<T extends Enum<T> & Comparable<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> valueClass, Collection<T> values) {
        super(name, valueClass, java.util.List.copyOf(values));
    }

    /** create: all constants of the enum */
    public static <T extends Enum<T> & Comparable<T>> EnumProperty<T> m_61587_(String name, Class<T> valueClass) {
        return new EnumProperty<>(name, valueClass, Arrays.asList(valueClass.getEnumConstants()));
    }
}

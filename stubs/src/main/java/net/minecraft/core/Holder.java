// Stand-in for the game's Holder (not available here): only what this project calls.
package net.minecraft.core;

import java.util.function.Supplier;

/** A reference to a registry value (Forge lets it be read with get()). */
public interface Holder<T> extends Supplier<T> {
    /** direct: a holder of a plain value */
    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}

// Stand-in for the game's OptionInstance (not available here): only what this project calls.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    /** get */
    public T m_231551_() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}

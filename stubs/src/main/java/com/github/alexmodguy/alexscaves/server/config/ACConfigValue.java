// Stand-in for a config value of the caves mod's configs (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.config;

/** One config entry: holds its value, starting at the default. */
public class ACConfigValue<T> {

    private volatile T value;

    public ACConfigValue(T defaultValue) {
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}

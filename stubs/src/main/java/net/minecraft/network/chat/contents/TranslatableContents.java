// Stand-in for the game's TranslatableContents (not available here): only what this project calls.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;

/** A translation key, shown as the language's string for it (the key itself where no lang file names it). */
public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key) {
        this.key = key;
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        return Language.getInstance().m_6834_(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents && ((TranslatableContents) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

// Stand-in for the game's LiteralContents (not available here): only what this project calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Plain text. */
public class LiteralContents implements ComponentContents {
    private final String text;

    public LiteralContents(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LiteralContents && ((LiteralContents) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}

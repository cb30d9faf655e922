// Stand-in for the game's Component (not available here): only what this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of chat text: its contents followed by sibling components. */
public class Component {
    private final ComponentContents contents;
    protected final List<Component> siblings = new ArrayList<>();

    protected Component(ComponentContents contents) {
        this.contents = contents;
    }

    /** literal */
    public static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** translatable */
    public static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    /** empty */
    public static MutableComponent m_237119_() {
        return new MutableComponent(new LiteralContents(""));
    }

    /** getContents */
    public ComponentContents m_214077_() {
        return contents;
    }

    /** The plain text: the contents, then each sibling's text. */
    public String getString() {
        StringBuilder sb = new StringBuilder(contents.text());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Component)) {
            return false;
        }
        Component c = (Component) o;
        return contents.equals(c.contents) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return 31 * contents.hashCode() + siblings.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}

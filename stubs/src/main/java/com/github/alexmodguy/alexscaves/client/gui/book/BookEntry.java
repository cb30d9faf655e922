// Stand-in for the caves mod's BookEntry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the cave book and the links on it.
 */
public class BookEntry {
    private static final Pattern LINK = Pattern.compile("\\{(\\[[^\\]]*\\])\\|([^}]*)\\}");
    private final String name;
    private final List<BookLink> entryLinks;

    public BookEntry(String name, List<BookLink> entryLinks) {
        this.name = name;
        this.entryLinks = Collections.unmodifiableList(new ArrayList<>(entryLinks));
    }

    /**
     * An entry read from its text file: each {@code {[label]|target}} in it is a link to the target
     * entry, shown as its label where it stands on the page (a 6-pixel character, a 9-pixel line).
     */
    public static BookEntry read(String name, String text) {
        List<BookLink> links = new ArrayList<>();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher link = LINK.matcher(lines[i]);
            while (link.find()) {
                links.add(new BookLink(link.start() * 6, i * 9, link.group(1).length() * 6, 9, link.group(2),
                        link.group(1), true));
            }
        }
        return new BookEntry(name, links);
    }

    public List<BookLink> getEntryLinks() {
        return entryLinks;
    }

    @Override
    public String toString() {
        return "BookEntry[" + name + "]";
    }
}

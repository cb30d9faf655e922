// Stand-in for the caves mod's BookEntry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One entry of the cave book and the links on it.
 */
public class BookEntry {
    private final String name;
    private final List<BookLink> entryLinks;

    public BookEntry(String name, List<BookLink> entryLinks) {
        this.name = name;
        this.entryLinks = Collections.unmodifiableList(new ArrayList<>(entryLinks));
    }

    public List<BookLink> getEntryLinks() {
        return entryLinks;
    }

    @Override
    public String toString() {
        return "BookEntry[" + name + "]";
    }
}

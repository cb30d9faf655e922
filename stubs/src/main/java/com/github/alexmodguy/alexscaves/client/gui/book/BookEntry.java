// Stand-in for the caves mod's BookEntry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

public class BookEntry {
}

// Stand-in for the caves mod's CaveBookScreen (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

public class CaveBookScreen {
}

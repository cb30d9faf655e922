// Stand-in for the caves mod's CaveBookProgress (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

public class CaveBookProgress {
    public enum Subcategory {
    }
}

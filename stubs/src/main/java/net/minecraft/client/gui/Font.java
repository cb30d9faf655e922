// Stand-in for the game's Font (not available here): only what this project calls.
package net.minecraft.client.gui;

public class Font {
    public enum DisplayMode {
    }
}

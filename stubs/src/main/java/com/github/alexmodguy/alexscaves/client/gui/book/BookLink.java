// Stand-in for the caves mod's BookLink (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

/**
 * A link on a cave book page: its text, the entry it leads to, the box it covers on the page, and
 * whether it is enabled and under the mouse.
 */
public class BookLink {
    final int x;
    final int y;
    private final int width;
    private final int height;
    private final String linksTo;
    private final String displayText;
    private final boolean enabled;
    private boolean hovered;

    public BookLink(int x, int y, int width, int height, String linksTo, String displayText, boolean enabled) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.linksTo = linksTo;
        this.displayText = displayText;
        this.enabled = enabled;
    }

    public String getLinksTo() {
        return linksTo;
    }

    /** The text drawn for the link. */
    public String getDisplayText() {
        return displayText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHovered() {
        return hovered;
    }

    /** Marks the link hovered when it is enabled and the mouse is inside its box. */
    void updateHover(double mouseX, double mouseY) {
        hovered = enabled && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}

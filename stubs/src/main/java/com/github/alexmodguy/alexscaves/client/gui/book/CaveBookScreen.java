// Stand-in for the caves mod's CaveBookScreen (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.gui.book;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The cave book, open at one entry. Moving the mouse or drawing the page updates which link is under
 * the mouse; drawing draws each link's text (nothing is drawn, the calls are kept).
 */
public class CaveBookScreen extends Screen {
    private BookEntry currentEntry;

    public CaveBookScreen(BookEntry entry) {
        super(Component.m_237119_());
        this.currentEntry = entry;
    }

    /** mouseMoved */
    public void m_94757_(double mouseX, double mouseY) {
        if (currentEntry == null) {
            return;
        }
        for (BookLink link : currentEntry.getEntryLinks()) {
            link.updateHover(mouseX, mouseY);
        }
    }

    /** render */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (currentEntry == null) {
            return;
        }
        for (BookLink link : currentEntry.getEntryLinks()) {
            link.updateHover(mouseX, mouseY);
            guiGraphics.m_280056_(minecraft.f_91062_, link.getDisplayText(), link.x, link.y, 0xFF0000FF, false);
        }
    }
}

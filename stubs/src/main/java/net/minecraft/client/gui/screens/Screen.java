// Stand-in for the game's Screen (not available here): only what this project calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A GUI screen. */
public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            this.width = minecraft.m_91268_().m_85445_();
            this.height = minecraft.m_91268_().m_85446_();
        }
    }

    /** render: nothing is drawn by default. */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** mouseMoved */
    public void m_94757_(double mouseX, double mouseY) {
    }

    /** mouseClicked: a plain screen holds no widgets, so nothing takes the click. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }
}

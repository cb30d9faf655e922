// Stand-in for the game's AbstractContainerScreen (not available here): only what this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A screen around a container, centred in the window: its background, then the stacks of its shown slots. */
public abstract class AbstractContainerScreen extends Screen {
    /** menu */
    protected final AbstractContainerMenu f_97732_;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;

    protected AbstractContainerScreen(AbstractContainerMenu menu, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_97735_ = (width - imageWidth) / 2;
        this.f_97736_ = (height - imageHeight) / 2;
    }

    /** renderBg: draws the background. */
    protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    /** render: the background, then the stack in each active slot (nothing is drawn, the calls are kept). */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.f_40218_.m_8020_(slot.m_150661_());
            if (slot.m_6659_() && !stack.m_41619_()) {
                guiGraphics.drew("slot " + slot.m_150661_() + " holding " + stack.m_41613_() + " " + stack.m_41720_());
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }
}

// Stand-in for Forge's ForgeGui (not available here): only what this project calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

/** Forge's HUD: overlays stack up from the bottom by these heights. */
public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    /** Survival elements show for a camera player who can be hurt (not creative or spectator). */
    public boolean shouldDrawSurvivalElements() {
        return minecraft.m_91288_() instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }

    /** Food bar drawing: nothing is drawn in the stand-in. */
    public void renderFood(int width, int height, GuiGraphics guiGraphics) {
    }
}

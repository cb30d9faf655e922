// Stand-in for Forge's ForgeGui (not available here): only what this project calls.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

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

    /**
     * render: Forge's RenderGuiEvent.Pre (canceled: no HUD), then each vanilla overlay between
     * RenderGuiOverlayEvent.Pre and Post (a canceled Pre skips the overlay and its Post), the overlay
     * message while it shows, then RenderGuiEvent.Post. Nothing is drawn; the hidden HUD (F1) renders nothing.
     */
    public void render(GuiGraphics guiGraphics, float partialTick) {
        if (minecraft.f_91066_.f_92062_) {
            return;
        }
        Window window = minecraft.m_91268_();
        leftHeight = 39;
        rightHeight = 39;
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, guiGraphics, partialTick))) {
            return;
        }
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, guiGraphics, partialTick, overlay.type()))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, guiGraphics, partialTick, overlay.type()));
            }
        }
        if (overlayMessageTime > 0) {
            guiGraphics.drew("overlay message \"" + overlayMessageString.getString() + "\"");
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, guiGraphics, partialTick));
    }

    /** Food bar drawing: nothing is drawn in the stand-in. */
    public void renderFood(int width, int height, GuiGraphics guiGraphics) {
    }
}

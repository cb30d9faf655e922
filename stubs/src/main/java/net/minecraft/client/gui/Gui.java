// Stand-in for the game's Gui (not available here): only what this project calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The in-game HUD. Keeps the heart-display state and the overlay message; draws nothing. The
 * mixins reach the fields and methods below by these readable names.
 */
public class Gui {
    protected final Minecraft minecraft;
    protected final RandomSource random = RandomSource.m_216327_();
    protected int tickCount;
    protected int lastHealth;
    protected int displayHealth;
    protected long lastHealthTime;
    protected long healthBlinkTime;
    protected Component overlayMessageString;
    protected int overlayMessageTime;
    protected boolean animateOverlayMessageColor;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** tick: counts HUD ticks (not while paused) and times out the overlay message. */
    public void tick(boolean paused) {
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
        if (!paused) {
            tickCount++;
        }
    }

    /** Shows an action-bar message for 60 ticks. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessageString = message;
        this.overlayMessageTime = 60;
        this.animateOverlayMessageColor = animateColor;
    }

    /** Heart row drawing: nothing is drawn in the stand-in, the call is kept. */
    protected void renderHearts(GuiGraphics graphics, Player player, int x, int y, int height, int offsetHeartIndex,
                                float maxHealth, int currentHealth, int displayHealth, int absorptionAmount,
                                boolean renderHighlight) {
        graphics.drew("hearts at " + x + " " + y + ", max health " + maxHealth + ", health " + currentHealth);
    }
}

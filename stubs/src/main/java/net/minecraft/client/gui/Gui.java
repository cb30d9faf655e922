// Stand-in for the game's Gui (not available here): only what this project calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The in-game HUD. Keeps the heart-display state and the overlay message; draws nothing. The
 * mixins reach the fields and methods below through the refmap.
 */
public class Gui {
    protected final Minecraft minecraft;
    /** random */
    protected final RandomSource f_92985_ = RandomSource.m_216327_();
    /** tickCount */
    protected int f_92989_;
    /** lastHealth */
    protected int f_92973_;
    /** displayHealth */
    protected int f_92974_;
    /** lastHealthTime */
    protected long f_92975_;
    /** healthBlinkTime */
    protected long f_92976_;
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
            f_92989_++;
        }
    }

    /** setOverlayMessage: shows an action-bar message for 60 ticks. */
    public void m_93063_(Component message, boolean animateColor) {
        this.overlayMessageString = message;
        this.overlayMessageTime = 60;
        this.animateOverlayMessageColor = animateColor;
    }

    /** renderHearts: nothing is drawn in the stand-in, the call is kept. */
    protected void m_168688_(GuiGraphics graphics, Player player, int x, int y, int height, int offsetHeartIndex,
                             float maxHealth, int currentHealth, int displayHealth, int absorptionAmount,
                             boolean renderHighlight) {
        graphics.drew("hearts at " + x + " " + y + ", max health " + maxHealth + ", health " + currentHealth);
    }
}

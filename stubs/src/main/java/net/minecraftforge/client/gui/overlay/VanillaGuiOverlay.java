// Stand-in for Forge's VanillaGuiOverlay (not available here): only what this project calls.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
}

// Stand-in for the game's Gui (not available here): only what this project calls.
package net.minecraft.client.gui;

public class Gui {
}

// Stand-in for Forge's ForgeGui (not available here): only what this project calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
}

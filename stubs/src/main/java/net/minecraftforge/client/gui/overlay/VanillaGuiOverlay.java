// Stand-in for Forge's VanillaGuiOverlay (not available here): only what this project calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD overlays, with ids in the minecraft namespace. */
public enum VanillaGuiOverlay {
    CROSSHAIR,
    PLAYER_HEALTH,
    ARMOR_LEVEL,
    FOOD_LEVEL,
    MOUNT_HEALTH,
    AIR_LEVEL,
    JUMP_BAR,
    EXPERIENCE_BAR,
    ITEM_NAME,
    HOTBAR;

    private final NamedGuiOverlay overlay =
            new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}

// Stand-in for the game's UseAnim (not available here): only what this project calls.
package net.minecraft.world.item;

/** How an item is shown while used over time. */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    SPEAR
}

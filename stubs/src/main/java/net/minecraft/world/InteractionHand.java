// Stand-in for the game's InteractionHand (not available here): only what this project calls.
package net.minecraft.world;

/** A hand. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}

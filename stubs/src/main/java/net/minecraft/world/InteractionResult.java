// Stand-in for the game's InteractionResult (not available here): only what this project calls.
package net.minecraft.world;

/** What came of using an item or interacting with something. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL
}

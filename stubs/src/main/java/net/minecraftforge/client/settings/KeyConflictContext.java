// Stand-in for Forge's KeyConflictContext (not available here): only what this project calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    IN_GAME
}

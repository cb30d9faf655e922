// Stand-in for the game's EntityAnchorArgument (not available here): only what this project calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
    }
}

// Stand-in for the game's EntityAnchorArgument (not available here): only what this project calls.
package net.minecraft.commands.arguments;

/** Where on an entity a look target is measured from. */
public class EntityAnchorArgument {
    public enum Anchor {
        EYES
    }
}

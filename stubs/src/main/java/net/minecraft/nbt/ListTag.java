// Stand-in for the game's ListTag (not available here): only what this project calls.
package net.minecraft.nbt;

public class ListTag {
}

// Stand-in for the game's StringTag (not available here): only what this project calls.
package net.minecraft.nbt;

public class StringTag {
}

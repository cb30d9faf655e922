// Stand-in for the game's CompoundTag (not available here): only what this project calls.
package net.minecraft.nbt;

public class CompoundTag {
}

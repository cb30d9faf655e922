// Stand-in for the game's NbtUtils (not available here): only what this project calls.
package net.minecraft.nbt;

public class NbtUtils {
}

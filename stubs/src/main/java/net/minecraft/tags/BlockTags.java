// Stand-in for the game's BlockTags (not available here): only what this project calls.
package net.minecraft.tags;

public class BlockTags {
}

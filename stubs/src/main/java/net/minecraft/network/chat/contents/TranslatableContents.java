// Stand-in for the game's TranslatableContents (not available here): only what this project calls.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}

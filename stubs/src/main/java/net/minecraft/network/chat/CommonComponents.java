// Stand-in for the game's CommonComponents (not available here): only what this project calls.
package net.minecraft.network.chat;

public class CommonComponents {
}

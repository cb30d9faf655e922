// Stand-in for the game's Component (not available here): only what this project calls.
package net.minecraft.network.chat;

public class Component {
}

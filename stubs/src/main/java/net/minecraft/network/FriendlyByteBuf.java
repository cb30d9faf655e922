// Stand-in for the game's FriendlyByteBuf (not available here): only what this project calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}

// Stand-in for the game's Packet (not available here): only what this project calls.
package net.minecraft.network.protocol;

/** A game packet; T is the kind of connection listener that handles it. */
public interface Packet<T> {
    /** handle: the receiving side's listener applies it. */
    void handle(T listener);
}

// Stand-in for the game's ComponentContents (not available here): only what this project calls.
package net.minecraft.network.chat;

/** What a text component holds itself (its siblings aside). */
public interface ComponentContents {
    /** The plain text of these contents (stand-in: what getString shows). */
    String text();
}

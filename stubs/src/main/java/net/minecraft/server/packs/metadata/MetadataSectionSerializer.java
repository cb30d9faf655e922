// Stand-in for the game's MetadataSectionSerializer (not available here): only what this project calls.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

/** Reads one named section of a pack.mcmeta file. */
public interface MetadataSectionSerializer<T> {
    /** getMetadataSectionName, e.g. "pack". */
    String m_7991_();

    /** fromJson: the section's object to its value. */
    T m_6322_(JsonObject json);
}

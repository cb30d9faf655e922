// Stand-in for the game's Tag (not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value that can sit in a CompoundTag or a ListTag. */
public interface Tag {

    /** The type number used on the wire (8 string, 9 list, 10 compound...). */
    byte getId();

    /** copy: a deep copy. */
    Tag m_6426_();

    /** Writes the payload (not the type number or name). */
    void write(DataOutput out) throws IOException;
}

// Stand-in for the game's Resource (not available here): only what the host's part calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.server.packs.PackResources;

/** A file found in a pack: its stream, and the pack it came from. */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> stream;

    public Resource(PackResources source, IoSupplier<InputStream> stream) {
        this.source = source;
        this.stream = stream;
    }

    /** open */
    public InputStream open() throws IOException {
        return stream.get();
    }

    /** sourcePackId: the id the pack gives itself. */
    public String sourcePackId() {
        return source.m_5542_();
    }
}

// Stand-in for the game's PackResources (not available here): only what this project calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/** The files of one resource or data pack. */
public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack root (e.g. pack.mcmeta), or null. */
    IoSupplier<InputStream> m_8017_(String... elements);

    /** getResource: a file of the given type by location, or null. */
    IoSupplier<InputStream> m_214146_(PackType packType, ResourceLocation location);

    /** listResources: hands every file of the namespace under the path to the output. */
    void m_8031_(PackType packType, String namespace, String path, ResourceOutput output);

    /** getNamespaces */
    Set<String> m_5698_(PackType packType);

    /** getMetadataSection: a section of pack.mcmeta, or null. */
    <T> T m_5550_(MetadataSectionSerializer<T> serializer) throws IOException;

    /** packId */
    String m_5542_();

    /** isBuiltin */
    default boolean m_246538_() {
        return false;
    }

    @Override
    void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}

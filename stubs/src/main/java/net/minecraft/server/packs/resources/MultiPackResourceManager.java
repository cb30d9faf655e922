// Stand-in for the game's MultiPackResourceManager (not available here): only what the host's part calls.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * The resources of open packs, the last one on top. Each pack is asked once for its namespaces and
 * is looked in only for those; a listing gathers the files every such pack lists under a path, an
 * upper pack's file winning over a lower one's. Closing it closes the packs.
 */
public class MultiPackResourceManager implements AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;
    /** The packs that have each namespace, bottom first. */
    private final Map<String, List<PackResources>> namespaces = new LinkedHashMap<>();

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
        for (PackResources pack : packs) {
            for (String namespace : pack.m_5698_(type)) {
                namespaces.computeIfAbsent(namespace, n -> new ArrayList<>()).add(pack);
            }
        }
    }

    /** listResources: every file under the path (in any namespace) whose location passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        namespaces.forEach((namespace, having) -> {
            for (PackResources pack : having) {
                pack.m_8031_(type, namespace, path, (location, stream) -> {
                    if (filter.test(location)) {
                        found.put(location, new Resource(pack, stream));
                    }
                });
            }
        });
        return found;
    }

    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}

// Stand-in helper for the game's tag data (not available here): reads datapack tag files from the classpath.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * Tag membership from data: the file data/NS/tags/DIR/PATH.json on the classpath lists the ids of a
 * tag (and "#ns:tag" references to other tags of the same registry). DIR is "blocks", "items",
 * "fluids", "entity_types", "game_events" for those registries and the registry's name otherwise.
 * EntityType.is(TagKey) and the block and fluid states ask here with their own id.
 */
public final class TagData {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    private TagData() {
    }

    /** Whether the entry with this id is in the tag. */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return id != null && values(tag).contains(id);
    }

    /** The ids the tag holds (references resolved), empty when no file defines it. */
    public static Set<ResourceLocation> values(TagKey<?> tag) {
        Set<ResourceLocation> cached = CACHE.get(tag);
        if (cached == null) {
            cached = Collections.unmodifiableSet(load(tag, new HashSet<>()));
            CACHE.put(tag, cached);
        }
        return cached;
    }

    private static Set<ResourceLocation> load(TagKey<?> tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag.location())) {
            return out;
        }
        String file = "data/" + tag.location().m_135827_() + "/tags/" + directory(tag) + "/"
                + tag.location().m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TagData.class.getClassLoader();
        }
        try {
            Enumeration<URL> urls = loader.getResources(file);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        out.clear();
                    }
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement element : values) {
                        String entry = element.isJsonObject()
                                ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (entry.startsWith("#")) {
                            TagKey<?> nested = TagKey.m_203882_(tag.registry(), new ResourceLocation(entry.substring(1)));
                            out.addAll(load(nested, visiting));
                        } else {
                            out.add(new ResourceLocation(entry));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read tag file " + file, e);
        }
        return out;
    }

    private static String directory(TagKey<?> tag) {
        String registry = tag.registry().m_135782_().m_135815_();
        switch (registry) {
            case "block":
            case "item":
            case "fluid":
            case "entity_type":
            case "game_event":
                return registry + "s";
            default:
                return registry;
        }
    }
}

// Stand-in for the game's PostChain (not available here): only what this project calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A post-processing shader chain read from its JSON file: the programs of its passes; no pass runs. */
public class PostChain {
    private final String name;
    private final List<String> passes = new ArrayList<>();

    /** Reads assets/<namespace>/<path> from the classpath, as the game reads it from the resource packs. */
    public PostChain(ResourceLocation location) throws IOException {
        this.name = location.toString();
        String file = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (InputStream in = PostChain.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new IOException("no post chain at " + file);
            }
            JsonObject chain = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pass : chain.getAsJsonArray("passes")) {
                passes.add(pass.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    /** getName */
    public String m_110022_() {
        return name;
    }

    /** The programs of the chain's passes, in order. */
    public List<String> passes() {
        return passes;
    }
}

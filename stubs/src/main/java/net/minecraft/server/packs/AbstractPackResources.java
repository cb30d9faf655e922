// Stand-in for the game's AbstractPackResources (not available here): only what this project calls.
package net.minecraft.server.packs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/** Base of the game's pack implementations. */
public abstract class AbstractPackResources implements PackResources {
    /**
     * getMetadataFromStream: reads a pack.mcmeta stream and returns the serializer's section, or
     * null when the json is unreadable or has no such section.
     */
    public static <T> T m_10214_(MetadataSectionSerializer<T> serializer, InputStream in) {
        JsonObject root;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
        JsonElement section = root.get(serializer.m_7991_());
        if (section == null || !section.isJsonObject()) {
            return null;
        }
        return serializer.m_6322_(section.getAsJsonObject());
    }
}

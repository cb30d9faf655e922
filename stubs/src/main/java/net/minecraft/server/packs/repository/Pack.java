// Stand-in for the game's Pack (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack known to the repository: its id, title, where it goes in the order, and how to open it. */
public class Pack {
    public enum Position {
        TOP,
        BOTTOM
    }

    /** Opens the pack's files under its id. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position defaultPosition;
    private final PackSource packSource;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                 Position defaultPosition, PackSource packSource) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.defaultPosition = defaultPosition;
        this.packSource = packSource;
    }

    /**
     * readMetaAndCreate: opens the pack once to read the "pack" section of its pack.mcmeta;
     * returns null when that is missing or unreadable.
     */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position defaultPosition, PackSource packSource) {
        try (PackResources pack = resources.open(id)) {
            IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
            if (meta == null) {
                return null;
            }
            try (InputStream in = meta.get()) {
                JsonElement section = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("pack");
                if (section == null || !section.isJsonObject()) {
                    return null;
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return new Pack(id, title, required, resources, type, defaultPosition, packSource);
    }

    public String getId() {
        return id;
    }

    public PackType getType() {
        return type;
    }

    /** Opens the pack's files. */
    public PackResources open() {
        return resources.open(id);
    }
}

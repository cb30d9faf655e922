// Stand-in for the game's Pack (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

import java.io.IOException;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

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

    /** The "pack" section of a pack.mcmeta, as it stands. */
    private static final MetadataSectionSerializer<JsonObject> PACK_SECTION = new MetadataSectionSerializer<>() {
        @Override
        public String m_7991_() {
            return "pack";
        }

        @Override
        public JsonObject m_6322_(JsonObject json) {
            return json;
        }
    };

    /**
     * readMetaAndCreate: opens the pack once to ask it for the "pack" section of its metadata
     * (getMetadataSection); returns null when that is missing or unreadable.
     */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position defaultPosition, PackSource packSource) {
        try (PackResources pack = resources.open(id)) {
            if (pack.m_5550_(PACK_SECTION) == null) {
                return null;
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

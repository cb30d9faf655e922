package com.talmetix.acmorph;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * A built-in client resource pack that serves patched copies of Alex's Caves book files,
 * read from the Alex's Caves mod file and edited on the fly.
 */
public final class MorphBookResources implements PackResources {
    private static final String NAMESPACE = "alexscaves";
    /**
     * Used both as pack.mcmeta and for metadata lookups, so the two always agree.
     */
    private static final String MCMETA =
            "{\"pack\":{\"description\":\"Alex's Caves Morph book overrides\",\"pack_format\":15}}";
    private final String packId;

    /** Suffixes of the "required_progression" tiers: secret tiers are rewritten to mob tiers. */
    private static final String SECRETS_TIER = "_secrets";
    private static final String MOBS_TIER = "_mobs";

    public MorphBookResources(String packId) {
        this.packId = packId;
    }

    /** Bullet line linking to the morph entry, e.g. {@code {[MORPH]|acmorph_morph_<id>}}. */
    private static String morphLine(MorphType type) {
        return "    \u2022 {[MORPH]|acmorph_morph_" + type.id + "}";
    }

    /** Returns the MorphType for a translated chapter .txt path, or null if it isn't one. */
    @Nullable
    private static MorphType morphForBookPath(String path) {
        // path is like "books/<locale>/<chapter>/<id>.txt"
        if (!path.startsWith("books/") || !path.endsWith(".txt")) return null;
        String[] seg = path.split("/");
        if (seg.length != 4) return null;
        // Strips the 4-character ".txt". The chapter must also match the type's family, so the
        // same id under another chapter is left alone.
        MorphType type = MorphType.byId(seg[3].substring(0, seg[3].length() - 4));
        return (type != null && type.family.bookChapter.equals(seg[2])) ? type : null;
    }

    /** Returns the MorphType for a patched chapter-entry json path, or null. */
    @Nullable
    private static MorphType morphForEntryJsonPath(String path) {
        // path is like "books/<chapter>/<id>.json" (non-translated entry metadata)
        if (!path.startsWith("books/") || !path.endsWith(".json")) return null;
        String[] seg = path.split("/");
        if (seg.length != 3) return null;
        // Strips the 5-character ".json". A json path under a locale has 4 segments and is
        // rejected above.
        MorphType type = MorphType.byId(seg[2].substring(0, seg[2].length() - 5));
        return (type != null && type.family.bookChapter.equals(seg[1])) ? type : null;
    }

    /** Rewrites a "_secrets" required_progression tier to the matching "_mobs" tier; anything else is kept. */
    private static byte[] unlockSecretEntry(byte[] original) {
        String text = new String(original, StandardCharsets.UTF_8);
        JsonObject obj;
        try {
            obj = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            // Unparseable or non-object json is served unchanged.
            return original;
        }
        JsonElement rp = obj.get("required_progression");
        if (rp == null || !rp.isJsonPrimitive()) return original;
        String tier = rp.getAsString();
        if (!tier.endsWith(SECRETS_TIER)) return original;
        // For example, "x_secrets" becomes "x_mobs". Gson reserializes the whole object, so the
        // original formatting is not kept.
        obj.addProperty("required_progression", tier.substring(0, tier.length() - SECRETS_TIER.length()) + MOBS_TIER);
        return obj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Locates a resource inside the Alex's Caves mod file, or null. */
    @Nullable
    private static Path acResource(String path) {
        IModFileInfo info = ModList.get().getModFileById(NAMESPACE);
        if (info == null) return null;
        Path p = info.getFile().findResource(path);
        return (p != null && Files.exists(p)) ? p : null;
    }

    /**
     * Inserts the {@code [MORPH]} line into a chapter entry.
     *
     * The line is appended right after the last bullet of the first bullet block, and a single
     * blank line directly above that block, if present, is dropped. Entries with no bullets are
     * returned untouched.
     */
    private static byte[] insertMorphLine(byte[] original, MorphType type) {
        String text = new String(original, StandardCharsets.UTF_8);
        // Limit -1 keeps trailing empty strings, so a final newline survives the join.
        String[] lines = text.split("\n", -1);
        int first = -1, last = -1;
        for (int i = 0; i < lines.length; i++) {
            boolean bullet = lines[i].trim().startsWith("\u2022");
            if (bullet) {
                if (first < 0) first = i;
                last = i;
            } else if (last >= 0) {
                break; // only the first bullet block matters
            }
        }
        if (last < 0) return original;

        // The single blank line (if any) directly between the block and the item above it.
        int removeBlank = (first > 0 && lines[first - 1].trim().isEmpty()) ? first - 1 : -1;

        // Example: ["Intro", "", "• a", "• b", "", "Text"] becomes ["Intro", "• a", "• b", morph
        // line, "", "Text"].
        List<String> out = new ArrayList<>(lines.length + 1);
        for (int i = 0; i < lines.length; i++) {
            if (i == removeBlank) continue;
            out.add(lines[i]);
            if (i == last) {
                // In CRLF files each line keeps its "\r" after splitting on "\n". The inserted
                // line copies it so line endings stay consistent.
                String eol = lines[i].endsWith("\r") ? "\r" : "";
                out.add(morphLine(type) + eol);
            }
        }
        return String.join("\n", out).getBytes(StandardCharsets.UTF_8);
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        // Only pack.mcmeta is served from the pack root.
        if (elements.length == 1 && "pack.mcmeta".equals(elements[0])) {
            return () -> new ByteArrayInputStream(MCMETA.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_214146_(PackType packType, ResourceLocation location) {
        // Only client assets in the Alex's Caves namespace are overridden. Anything else returns
        // null and is left to other packs.
        if (packType != PackType.CLIENT_RESOURCES || !NAMESPACE.equals(location.m_135827_())) return null;

        MorphType morph = morphForBookPath(location.m_135815_());
        // Chapter texts are matched first. Entry json is patched only when the path is not a
        // chapter text.
        boolean patchEntryJson = (morph == null) && morphForEntryJsonPath(location.m_135815_()) != null;
        if (morph == null && !patchEntryJson) return null;

        Path original = acResource("assets/" + NAMESPACE + "/" + location.m_135815_());
        // Overrides exist only for files Alex's Caves ships, so the pack never adds new files.
        if (original == null) return null; // not present in Alex's Caves

        if (patchEntryJson) {
            // The file is read each time the stream is opened, not when the supplier is created.
            return () -> new ByteArrayInputStream(unlockSecretEntry(Files.readAllBytes(original)));
        }

        return () -> new ByteArrayInputStream(insertMorphLine(Files.readAllBytes(original), morph));
    }

    @Override
    public void m_8031_(PackType packType, String namespace, String path, PackResources.ResourceOutput output) {
        if (packType != PackType.CLIENT_RESOURCES || !NAMESPACE.equals(namespace)) return;
        // List the override entries, and the .txt entries for every locale directory in Alex's Caves' books folder.
        Path booksRoot = acResource("assets/" + NAMESPACE + "/books");
        if (booksRoot == null) return;
        for (MorphType type : MorphType.values()) {
            String entryJson = "books/" + type.family.bookChapter + "/" + type.id + ".json";
            // Prefix match against the requested path. Each candidate goes through m_214146_, so
            // only files present in Alex's Caves are listed.
            if (entryJson.startsWith(path)) {
                ResourceLocation loc = new ResourceLocation(NAMESPACE, entryJson);
                IoSupplier<InputStream> s = m_214146_(PackType.CLIENT_RESOURCES, loc);
                if (s != null) output.accept(loc, s);
            }
        }
        try (Stream<Path> locales = Files.list(booksRoot)) {
            locales.filter(Files::isDirectory).forEach(localeDir -> {
                for (MorphType type : MorphType.values()) {
                    String rel = "books/" + localeDir.getFileName().toString().replace("/", "") + "/"
                            + type.family.bookChapter + "/" + type.id + ".txt";
                    if (rel.startsWith(path)) {
                        ResourceLocation loc = new ResourceLocation(NAMESPACE, rel);
                        IoSupplier<InputStream> s = m_214146_(PackType.CLIENT_RESOURCES, loc);
                        if (s != null) output.accept(loc, s);
                    }
                }
            });
        } catch (IOException ignored) {
        }
    }

    @Override
    public Set<String> m_5698_(PackType packType) {
        return (packType == PackType.CLIENT_RESOURCES) ? Set.of(NAMESPACE) : Set.of();
    }

    @Nullable
    @Override
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) throws IOException {
        try (InputStream in = new ByteArrayInputStream(MCMETA.getBytes(StandardCharsets.UTF_8))) {
            return AbstractPackResources.m_10214_(serializer, in);
        }
    }

    @Override
    public String m_5542_() {
        return packId;
    }

    @Override
    public boolean m_246538_() {
        return true; // built-in
    }

    @Override
    public void close() {
    }
}

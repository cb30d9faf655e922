// Stand-in for the game's Language (not available here): the en_us strings of every lang file on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** The translations the client shows: each namespace's assets/<ns>/lang/en_us.json, read once. */
public class Language {
    /**
     * The game sets its instance once its resources load; here the first call builds it by reading
     * the classpath.
     */
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    /** getOrDefault: the translation of the key, or the key itself when no lang file names it. */
    public String m_6834_(String key) {
        return strings.getOrDefault(key, key);
    }

    private void load() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                                .forEach(e -> read(() -> jar.getInputStream(e)));
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile)
                                .forEach(file -> read(() -> Files.newInputStream(file)));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("reading the lang files", e);
        }
    }

    private interface Opener {
        InputStream open() throws IOException;
    }

    private void read(Opener opener) {
        try (InputStream in = opener.open()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                // Values are kept as written, unlike the game, which also turns %d-style format
                // codes into %s.
                strings.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

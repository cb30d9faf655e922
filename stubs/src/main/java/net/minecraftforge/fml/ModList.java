// Stand-in for Forge's ModList (not available here): only what this project calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * The loaded mods' files. Here a mod's file is the classpath root (directory or jar) that holds
 * its {@code assets/<modid>} (or {@code data/<modid>}) folder, so whatever the run puts on the
 * classpath under a mod's namespace is served as that mod's jar.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, Optional<IModFileInfo>> files = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** The file of a mod, or null when nothing of it is on the classpath. */
    public IModFileInfo getModFileById(String modId) {
        return files.computeIfAbsent(modId, id -> Optional.ofNullable(find(id))).orElse(null);
    }

    private static IModFileInfo find(String modId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModList.class.getClassLoader();
        }
        for (String folder : new String[] {"assets/" + modId, "data/" + modId}) {
            for (String marker : new String[] {folder + "/", folder}) {
                URL url = loader.getResource(marker);
                if (url == null) {
                    continue;
                }
                Path root = rootOf(url);
                if (root != null) {
                    IModFile file = pathName -> {
                        Path p = root;
                        for (String part : pathName) {
                            p = p.resolve(part);
                        }
                        return p;
                    };
                    return () -> file;
                }
            }
        }
        return null;
    }

    /** The classpath root above a two-level folder URL such as .../assets/alexscaves. */
    private static Path rootOf(URL url) {
        try {
            if ("file".equals(url.getProtocol())) {
                Path folder = Paths.get(url.toURI());
                return folder.getParent().getParent();
            }
            if ("jar".equals(url.getProtocol())) {
                String s = url.toString();
                URI jar = new URI(s.substring(0, s.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath("/");
            }
        } catch (URISyntaxException | IOException | RuntimeException e) {
            return null;
        }
        return null;
    }
}

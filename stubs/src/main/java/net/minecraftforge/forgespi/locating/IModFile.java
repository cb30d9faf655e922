// Stand-in for Forge's IModFile (not available here): only what this project calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

/** A mod's jar (or directory). */
public interface IModFile {
    /** The path of an entry inside the mod file; it may not exist. */
    Path findResource(String... pathName);
}

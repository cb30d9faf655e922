// Stand-in for Forge's FMLEnvironment (not available here): only what this project calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * The physical side this JVM runs as. The stand-in runs the server and the client in one JVM,
     * as single player does, so it is CLIENT; a host may set DEDICATED_SERVER before the mod loads.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}

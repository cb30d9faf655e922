// Stand-in for Forge's ForgeHooksClient (not available here): only what this project calls.
package net.minecraftforge.client;

import net.minecraft.world.entity.Entity;

public class ForgeHooksClient {
    /** Name tags show within 64 blocks (no name-tag distance attribute exists here). */
    private static final double NAMEPLATE_DISTANCE = 64.0;

    private ForgeHooksClient() {}

    public static boolean isNameplateInRenderDistance(Entity entity, double squareDistance) {
        return squareDistance <= NAMEPLATE_DISTANCE * NAMEPLATE_DISTANCE;
    }
}

// Stand-in for the game's LevelRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/** World drawing; keeps no chunk meshes, so a rebuild request only counts. */
public class LevelRenderer {
    private final Minecraft minecraft;
    private int rebuilds;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getLightColor: sky light in bits 20..23, block light in bits 4..7. */
    public static int m_109541_(Level level, BlockPos pos) {
        int sky = level.m_45517_(LightLayer.SKY, pos);
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }

    /** Asks for the world view to be rebuilt (done after the camera entity changes). */
    public void m_109818_() {
        rebuilds++;
    }
}

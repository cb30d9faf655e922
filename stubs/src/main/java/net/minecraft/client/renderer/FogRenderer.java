// Stand-in for the game's FogRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public class FogRenderer {
    private FogRenderer() {}

    /** setupNoFog: pushes the fog start out of reach. */
    public static void m_109017_() {
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
    }
}

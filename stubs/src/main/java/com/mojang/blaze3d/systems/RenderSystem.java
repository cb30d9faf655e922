// Stand-in for the game's RenderSystem (not available here): only what this project calls.
package com.mojang.blaze3d.systems;

/** Holds the render state the code sets and reads back; nothing is sent to a GPU. */
public class RenderSystem {
    private static float shaderFogStart = 0.0F;
    private static float shaderFogEnd = 1.0F;
    private static boolean blend;

    private RenderSystem() {}

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }
}

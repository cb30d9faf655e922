package com.talmetix.acmorph.client;

/**
 * Client render flag that is set while the held Gummy Bear body is being rendered.
 */
public final class GummyBearHeldRenderState {
    /**
     * One static flag for everything, not per entity. It stays set until setRendering(false).
     */
    private static boolean rendering;

    private GummyBearHeldRenderState() {
    }

    public static void setRendering(boolean value) {
        rendering = value;
    }

    public static boolean isRendering() {
        return rendering;
    }
}

// Stand-in for the game's OverlayTexture (not available here): only what this project calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (u in the low 16 bits, v in the high 16). */
public class OverlayTexture {
    /** NO_OVERLAY: no white flash (u 0), no red hurt tint (v 10). */
    public static final int f_118083_ = pack(0, 10);

    private OverlayTexture() {}

    private static int pack(int u, int v) {
        return u | v << 16;
    }
}

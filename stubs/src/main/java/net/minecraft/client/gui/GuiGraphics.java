// Stand-in for the game's GuiGraphics (not available here): only what this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/** GUI drawing: keeps the pose stack and the shader colour; draws nothing, the calls are kept by the frame. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** guiWidth */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** Keeps a draw call with the frame being drawn. */
    public void drew(String call) {
        minecraft.f_91063_.drew(call);
    }

    /** flush */
    public void m_280262_() {
        bufferSource.m_109911_();
    }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        drew(String.format("fill %d %d to %d %d, colour %08X", x1, y1, x2, y2, argb));
    }

    /** blit from a 256x256 texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drew("blit " + texture + " at " + x + " " + y + ", " + width + "x" + height + " from " + u + " " + v);
    }

    /** blit with a blit offset and an explicit texture size */
    public void m_280398_(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width,
                          int height, int textureWidth, int textureHeight) {
        drew("blit " + texture + " at " + x + " " + y + ", " + width + "x" + height + " from " + u + " " + v);
    }

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drew(String.format("text \"%s\" at %d %d, colour %08X", text, x, y, color));
        return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
    }
}

// Stand-in for the game's Font (not available here): only what this project calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * A fixed-advance font: no glyph data exists here, so every character is {@link #CHAR_ADVANCE}
 * pixels wide. Text is measured, not drawn.
 */
public class Font {
    /** Advance of one character, in GUI pixels. */
    public static final int CHAR_ADVANCE = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width of a plain string */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_ADVANCE;
    }

    /** width of a component's text */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** drawInBatch: returns the x after the text. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        Minecraft.m_91087_().f_91063_.drew("text \"" + text.getString() + "\" (" + mode + ")");
        return (int) x + m_92852_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}

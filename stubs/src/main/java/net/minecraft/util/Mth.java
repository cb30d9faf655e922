// Stand-in for the game's Mth (not available here): only what this project calls.
package net.minecraft.util;

/** Plain math helpers. */
public class Mth {
    /** DEG_TO_RAD */
    public static final float f_144851_ = (float) (Math.PI / 180.0);

    private Mth() {
    }

    /** sin */
    public static float m_14031_(float value) {
        return (float) Math.sin(value);
    }

    /** cos */
    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    /** sqrt */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** clamp (float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp (int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp (double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** floor (double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** ceil (double) */
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    /** ceil (float) */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** abs (float) */
    public static float m_14154_(float value) {
        return Math.abs(value);
    }

    /** atan2 */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrapDegrees: the angle in [-180, 180) */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) {
            f -= 360.0F;
        }
        if (f < -180.0F) {
            f += 360.0F;
        }
        return f;
    }

    /** degreesDifference: the wrapped step from a to b */
    public static float m_14118_(float a, float b) {
        return m_14177_(b - a);
    }

    /** degreesDifferenceAbs */
    public static float m_14145_(float a, float b) {
        return Math.abs(m_14118_(a, b));
    }

    /** rotateIfNecessary: keeps an angle within maxDelta degrees of a reference */
    public static float m_14094_(float angle, float reference, float maxDelta) {
        float diff = m_14118_(angle, reference);
        float clamped = m_14036_(diff, -maxDelta, maxDelta);
        return reference - clamped;
    }

    /** approach: moves value towards target by at most step */
    public static float m_14121_(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? m_14036_(value + step, value, target) : m_14036_(value - step, target, value);
    }

    /** approachDegrees: approach along the shorter way round */
    public static float m_14148_(float value, float target, float step) {
        float diff = m_14118_(value, target);
        return m_14121_(value, value + diff, step);
    }

    /** lerp (float) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp (double) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** rotLerp: lerp of angles along the shorter way */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** hsvToRgb: hue, saturation and value in [0, 1] to a packed 0xRRGGBB */
    public static int m_14169_(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r;
        float g;
        float b;
        switch (sector) {
            case 0: r = value; g = t; b = p; break;
            case 1: r = q; g = value; b = p; break;
            case 2: r = p; g = value; b = t; break;
            case 3: r = p; g = q; b = value; break;
            case 4: r = t; g = p; b = value; break;
            default: r = value; g = p; b = q; break;
        }
        int ri = m_14045_((int) (r * 255.0F), 0, 255);
        int gi = m_14045_((int) (g * 255.0F), 0, 255);
        int bi = m_14045_((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}

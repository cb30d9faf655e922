// Stand-in for the game's DyeColor (not available here): only what this project calls.
package net.minecraft.world.item;

/** The sixteen dye colours, each with the tint it gives textures (wool, sheep fur...). */
public enum DyeColor {
    WHITE(16383998),
    ORANGE(16351261),
    MAGENTA(13061821),
    LIGHT_BLUE(3847130),
    YELLOW(16701501),
    LIME(8439583),
    PINK(15961002),
    GRAY(4673362),
    LIGHT_GRAY(10329495),
    CYAN(1481884),
    PURPLE(8991416),
    BLUE(3949738),
    BROWN(8606770),
    GREEN(6192150),
    RED(11546150),
    BLACK(1908001);

    private final float[] textureDiffuseColors;

    DyeColor(int rgb) {
        this.textureDiffuseColors = new float[] {
                ((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F};
    }

    /** getTextureDiffuseColors: red, green, blue from 0 to 1 (a copy). */
    public float[] m_41068_() {
        return textureDiffuseColors.clone();
    }
}

// Stand-in for the game's Sheep (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

/** A sheep: its wool color and whether it is shorn. */
public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    /** getColorArray: the fur tint of a wool color (white a little darker, as the game draws it). */
    public static float[] m_29829_(DyeColor color) {
        float[] rgb = color.m_41068_();
        if (color == DyeColor.WHITE) {
            return new float[] {0.9019608F, 0.9019608F, 0.9019608F};
        }
        return new float[] {rgb[0] * 0.75F, rgb[1] * 0.75F, rgb[2] * 0.75F};
    }

    /** getColor */
    public DyeColor m_29874_() {
        return this.color;
    }

    /** isSheared */
    public boolean m_29875_() {
        return this.sheared;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Sheared", this.sheared);
        tag.m_128405_("Color", this.color.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.sheared = tag.m_128471_("Sheared");
        int index = tag.m_128451_("Color");
        this.color = index >= 0 && index < DyeColor.values().length ? DyeColor.values()[index] : DyeColor.WHITE;
    }
}

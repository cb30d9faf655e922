// Stand-in for the game's SoundType (not available here): only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes, with their volume and pitch. */
public class SoundType {
    static final SoundType STONE = of("stone", 1.0F, 1.0F);
    static final SoundType WOOD = of("wood", 1.0F, 1.0F);
    static final SoundType GLASS = of("glass", 1.0F, 1.0F);
    static final SoundType SNOW = of("snow", 1.0F, 1.0F);
    static final SoundType METAL = of("metal", 1.0F, 1.5F);
    static final SoundType EMPTY = of("empty", 1.0F, 1.0F);

    private final float volume;
    private final float pitch;
    private final SoundEvent stepSound;

    public SoundType(float volume, float pitch, SoundEvent stepSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.stepSound = stepSound;
    }

    private static SoundType of(String material, float volume, float pitch) {
        return new SoundType(volume, pitch, SoundEvent.m_262824_(new ResourceLocation("block." + material + ".step")));
    }

    /** getVolume */
    public float m_56773_() {
        return volume;
    }

    /** getPitch */
    public float m_56774_() {
        return pitch;
    }

    /** getStepSound */
    public SoundEvent m_56776_() {
        return stepSound;
    }
}

// Stand-in for the game's SoundEvents (not available here): only what this project calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The game's sounds. Their ids here are the field names (nothing reads the real sound names). */
public final class SoundEvents {
    public static final SoundEvent f_11773_ = create("f_11773_");
    public static final SoundEvent f_11782_ = create("f_11782_");
    public static final SoundEvent f_11821_ = create("f_11821_");
    public static final SoundEvent f_11908_ = create("f_11908_");
    /** GENERIC_EAT */
    public static final SoundEvent f_11912_ = create("f_11912_");
    public static final SoundEvent f_11916_ = create("f_11916_");
    /** UI_BUTTON_CLICK (a holder in the game) */
    public static final Holder<SoundEvent> f_12209_ = Holder.m_205709_(create("f_12209_"));
    public static final SoundEvent f_12236_ = create("f_12236_");
    public static final SoundEvent f_12275_ = create("f_12275_");
    public static final SoundEvent f_12276_ = create("f_12276_");
    public static final SoundEvent f_12319_ = create("f_12319_");
    public static final SoundEvent f_12344_ = create("f_12344_");
    public static final SoundEvent f_12553_ = create("f_12553_");
    public static final SoundEvent f_215690_ = create("f_215690_");
    public static final SoundEvent f_215692_ = create("f_215692_");
    public static final SoundEvent f_215695_ = create("f_215695_");
    public static final SoundEvent f_215696_ = create("f_215696_");
    public static final SoundEvent f_215697_ = create("f_215697_");
    // Named as the stand-in entities use them.
    public static final SoundEvent GENERIC_HURT = SoundEvent.m_262824_(new ResourceLocation("entity.generic.hurt"));
    public static final SoundEvent GENERIC_DEATH = SoundEvent.m_262824_(new ResourceLocation("entity.generic.death"));
    public static final SoundEvent PLAYER_HURT = SoundEvent.m_262824_(new ResourceLocation("entity.player.hurt"));
    public static final SoundEvent GENERIC_SWIM = SoundEvent.m_262824_(new ResourceLocation("entity.generic.swim"));
    public static final SoundEvent PLAYER_SWIM = SoundEvent.m_262824_(new ResourceLocation("entity.player.swim"));
    public static final SoundEvent PLAYER_DEATH = SoundEvent.m_262824_(new ResourceLocation("entity.player.death"));

    private SoundEvents() {
    }

    /**
     * Only builds the event and does not register it, unlike the game's SoundEvents, which adds
     * each sound it makes to the sound registry.
     */
    private static SoundEvent create(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}

// Stand-in for the caves mod's GumWormSound (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.sound;

import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * The digging loop of a gum worm: it follows the gum worm and stops when it dies.
 */
public class GumWormSound extends AbstractTickableSoundInstance {
    private final GumWormEntity gumWorm;

    public GumWormSound(GumWormEntity gumWorm) {
        super(ACSoundRegistry.GUM_WORM_DIG_LOOP.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.gumWorm = gumWorm;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119575_ = gumWorm.m_20185_();
        this.f_119576_ = gumWorm.m_20186_();
        this.f_119577_ = gumWorm.m_20189_();
    }

    /** Whether this loop follows the given gum worm. */
    public boolean isSameEntity(GumWormEntity entity) {
        return gumWorm == entity;
    }

    /** tick */
    @Override
    public void m_7788_() {
        if (!gumWorm.m_6084_()) {
            this.m_119609_();
            return;
        }
        this.f_119575_ = gumWorm.m_20185_();
        this.f_119576_ = gumWorm.m_20186_();
        this.f_119577_ = gumWorm.m_20189_();
    }
}

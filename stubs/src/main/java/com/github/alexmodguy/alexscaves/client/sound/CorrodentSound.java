// Stand-in for the caves mod's CorrodentSound (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.sound;

import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * The digging loop of a corrodent: it follows the corrodent and stops when it dies.
 */
public class CorrodentSound extends AbstractTickableSoundInstance {
    private final CorrodentEntity corrodent;

    public CorrodentSound(CorrodentEntity corrodent) {
        super(ACSoundRegistry.CORRODENT_DIG_LOOP.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.corrodent = corrodent;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119575_ = corrodent.m_20185_();
        this.f_119576_ = corrodent.m_20186_();
        this.f_119577_ = corrodent.m_20189_();
    }

    /** Whether this loop follows the given corrodent. */
    public boolean isSameEntity(CorrodentEntity entity) {
        return corrodent == entity;
    }

    /** tick */
    @Override
    public void m_7788_() {
        if (!corrodent.m_6084_()) {
            this.m_119609_();
            return;
        }
        this.f_119575_ = corrodent.m_20185_();
        this.f_119576_ = corrodent.m_20186_();
        this.f_119577_ = corrodent.m_20189_();
    }
}

// Stand-in for the caves mod's BoundroidSound (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.sound;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * The rattle of a boundroid's chain: it follows the boundroid and gets louder and higher while the
 * chain to its winch (a winch of its own kind) changes length; with any other winch, or none, it is
 * silent. It starts silent.
 */
public class BoundroidSound extends AbstractTickableSoundInstance {
    private final BoundroidEntity boundroid;
    private float moveFade;
    private float prevChainLength;

    public BoundroidSound(BoundroidEntity boundroid) {
        super(ACSoundRegistry.BOUNDROID_CHAIN_LOOP.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.boundroid = boundroid;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0F;
        this.f_119575_ = boundroid.m_20185_();
        this.f_119576_ = boundroid.m_20186_();
        this.f_119577_ = boundroid.m_20189_();
    }

    /** canStartSilent */
    @Override
    public boolean m_7784_() {
        return true;
    }

    /** tick */
    @Override
    public void m_7788_() {
        Entity winch = boundroid.getWinch();
        if (!boundroid.m_6084_() || !(winch instanceof BoundroidWinchEntity)) {
            this.f_119573_ = 0.0F;
            if (!boundroid.m_6084_()) {
                this.m_119609_();
            }
            return;
        }
        this.f_119575_ = boundroid.m_20185_();
        this.f_119576_ = boundroid.m_20186_();
        this.f_119577_ = boundroid.m_20189_();
        float length = winch.m_20270_(boundroid);
        float movement = Math.min(Math.abs(prevChainLength - length) * 20.0F, 1.0F);
        if (movement > 0.3F) {
            moveFade = Math.max(0.0F, moveFade - 0.25F);
        } else {
            moveFade = Math.min(1.0F, moveFade + 0.1F);
        }
        this.f_119573_ = 1.0F - moveFade;
        this.f_119574_ = 1.0F + movement;
        prevChainLength = length;
    }
}

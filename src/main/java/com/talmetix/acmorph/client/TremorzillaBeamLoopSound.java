/*
 * Reads beam progress from the TremorzillaEntity that ClientMorphData.peekDummy holds for the
 * player and uses it directly as this sound's volume each tick. The volume starts at 0. m_7767_
 * allows playing only while the player is alive and progress is above 0.
 */
package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

// Looping, non-positional beam sound whose volume follows the morph's beam progress; it stops
// once the beam ends or the player is no longer a living Tremorzilla morph.
public class TremorzillaBeamLoopSound extends AbstractTickableSoundInstance {

    private final Player player;

    public TremorzillaBeamLoopSound(Player player) {
        super(ACSoundRegistry.TREMORZILLA_BEAM_LOOP.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.player = player;
        // With no attenuation, the origin coordinates set below do not make the loop fade with
        // distance.
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119582_ = true;
        this.f_119575_ = 0.0D;
        this.f_119576_ = 0.0D;
        this.f_119577_ = 0.0D;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0F;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public boolean m_7767_() {
        return player.m_6084_() && beamProgress() > 0.0F;
    }

    @Override
    public void m_7788_() {
        if (!player.m_6084_() || ClientMorphData.getType(player.m_20148_()) != MorphType.TREMORZILLA) {
            this.f_119573_ = 0.0F;
            this.m_119609_();
            return;
        }
        // Progress is assigned to the volume as-is, with no scaling or clamping.
        float progress = beamProgress();
        if (progress > 0.0F) {
            this.f_119573_ = progress;
        } else {
            this.f_119573_ = 0.0F;
            this.m_119609_();
        }
    }

    /**
     * Returns 0 when there is no dummy or it is not a Tremorzilla, which makes the next tick stop
     * the sound. Progress is sampled at partial tick 1.0.
     */
    private float beamProgress() {
        return ClientMorphData.peekDummy(player.m_20148_())
                instanceof TremorzillaEntity kaiju
                ? kaiju.getBeamProgress(1.0F) : 0.0F;
    }
}

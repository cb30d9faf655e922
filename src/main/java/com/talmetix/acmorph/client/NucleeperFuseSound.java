/*
 * Plays the Alex's Caves nucleeper charge sound as a tickable sound that follows one player. Each
 * tick it moves to the player's position. It stops itself once the player is no longer alive, no
 * longer a NUCLEEPER morph, or no longer marked triggered in ClientMorphData.
 */
package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class NucleeperFuseSound extends AbstractTickableSoundInstance {

    /**
     * Volume far above 1, used together with the linear attenuation set in the constructor.
     */
    private static final float FUSE_VOLUME = 48.0F;

    private final Player player;

    public NucleeperFuseSound(Player player) {
        super(ACSoundRegistry.NUCLEEPER_CHARGE.get(), SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.player = player;
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = FUSE_VOLUME;
        // The start position is taken at construction; m_7788_ keeps it following the player
        // afterwards.
        this.f_119575_ = player.m_20185_();
        this.f_119576_ = player.m_20186_();
        this.f_119577_ = player.m_20189_();
    }

    @Override
    public void m_7788_() {
        // The checks run before the position update, so a sound whose player no longer qualifies
        // stops without a final move.
        if (!player.m_6084_() || ClientMorphData.getType(player.m_20148_()) != MorphType.NUCLEEPER
                || !ClientMorphData.isNucleeperTriggered(player.m_20148_())) {
            this.m_119609_();
            return;
        }
        this.f_119575_ = player.m_20185_();
        this.f_119576_ = player.m_20186_();
        this.f_119577_ = player.m_20189_();
    }
}

/*
 * Replaces the chain loop tick of a boundroid's sound whenever the boundroid's winch is a player.
 * The sound follows the boundroid's position. The shadowed moveFade and prevChainLength fields
 * carry state from one tick to the next, so f_119573_ and f_119574_ react to how fast the
 * player-to-boundroid distance changes.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.sound.BoundroidSound;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BoundroidSound.class)
public abstract class BoundroidSoundMixin extends AbstractTickableSoundInstance {

    @Shadow(remap = false)
    @Final
    private BoundroidEntity boundroid;

    @Shadow(remap = false)
    private float moveFade;

    @Shadow(remap = false)
    private float prevChainLength;

    /**
     * Present only to satisfy the superclass constructor that the mixin's parent type requires.
     */
    protected BoundroidSoundMixin(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        super(soundEvent, source, random);
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void acmorph$playerWinchChain(CallbackInfo ci) {
        // Any other winch holder leaves the original tick in charge.
        if (!(boundroid.getWinch() instanceof Player winchPlayer)) return;
        // A player holds the winch: the original tick is skipped and the chain loop is driven here.
        ci.cancel();
        if (boundroid.m_6084_()) {
            this.f_119575_ = (float) boundroid.m_20185_();
            this.f_119576_ = (float) boundroid.m_20186_();
            this.f_119577_ = (float) boundroid.m_20189_();
            float length = winchPlayer.m_20270_(boundroid);
            // With a distance change of 0.01 per tick, movement is 0.2, so moveFade rises by 0.1
            // (capped at 1). With a change of 0.05, movement is 1.0, so moveFade drops by 0.25
            // (floored at 0) and f_119574_ becomes 2.
            float speed = Math.abs(prevChainLength - length);
            float movement = Math.min(speed * 20.0F, 1.0F);
            if (movement <= 0.3F) {
                moveFade = Math.min(1.0F, moveFade + 0.1F);
            } else {
                moveFade = Math.max(0.0F, moveFade - 0.25F);
            }
            // A still chain drives moveFade up to 1, so this value falls to 0; a moving chain
            // pushes moveFade back down and this value back up.
            this.f_119573_ = 1 - moveFade;
            this.f_119574_ = 1 + movement;
            prevChainLength = length;
        } else {
            // When the check on the boundroid fails, only this value is zeroed; position, moveFade
            // and prevChainLength keep their last values.
            this.f_119573_ = 0.0F;
        }
    }
}

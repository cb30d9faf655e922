/*
 * Intercepts overlay messages before Gui handles them. It drops the mount.onboard hint when
 * ClientMorphData reports the local player's morph as Gloomoth or Vesper; every other message and
 * morph passes through.
 */
package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the vanilla "mount.onboard" overlay hint while the local player is morphed into a
 * Gloomoth or Vesper.
 */
@Mixin(Gui.class)
public class GuiMixin {

    @Inject(method = "setOverlayMessage", at = @At("HEAD"), cancellable = true)
    private void acmorph$hideCapturedDismountHint(Component component, boolean animateColor,
                                                  CallbackInfo ci) {
        // Only translatable messages whose key is exactly mount.onboard go further; literal text
        // never matches.
        if (!(component.m_214077_() instanceof TranslatableContents translatable)
                || !"mount.onboard".equals(translatable.m_237508_())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player, the message is shown as usual.
        if (minecraft.f_91074_ == null) return;
        MorphType type = ClientMorphData.getType(minecraft.f_91074_.m_20148_());
        if (type == MorphType.GLOOMOTH || type == MorphType.VESPER) {
            ci.cancel();
        }
    }
}

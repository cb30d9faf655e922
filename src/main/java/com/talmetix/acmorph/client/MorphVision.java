/*
 * Decides client-side blindness and night vision for morphed players from the morph type held in
 * ClientMorphData. One shared toggle lets blindness be switched off.
 */
package com.talmetix.acmorph.client;

import com.talmetix.acmorph.MorphType;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

public final class MorphVision {

    /**
     * Shared by every player: true suppresses blindness for all of them.
     */
    private static boolean blindnessOff;

    private MorphVision() {}

    public static void toggleBlindness() {
        blindnessOff = !blindnessOff;
    }

    /**
     * Only the local player's own morph into a blind type turns blindness back on; morph events
     * for other players leave the toggle unchanged.
     */
    public static void onMorphed(UUID player, MorphType type) {
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        if (type != null && type.isBlind() && self != null && self.m_20148_().equals(player)) {
            blindnessOff = false;
        }
    }

    public static boolean isBlindnessOff() {
        return blindnessOff;
    }

    public static boolean isBlind(Player player) {
        MorphType type = ClientMorphData.getType(player.m_20148_());
        return type != null && type.isBlind() && !blindnessOff;
    }

    /**
     * Blind types never get night vision and forlorn types always do. Aquatic types get it only
     * while the eye is in any fluid.
     */
    public static boolean hasNightVision(Player player) {
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null || type.isBlind()) return false;
        if (type.isForlorn()) return true;
        return type.isAquatic() && isEyeSubmerged(player);
    }

    private static boolean isEyeSubmerged(Player player) {
        return player.getEyeInFluidType() != ForgeMod.EMPTY_TYPE.get();
    }

}

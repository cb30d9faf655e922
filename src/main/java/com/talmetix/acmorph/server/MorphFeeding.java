/*
 * Decides whether a morphed player accepts food: an unbonded one always does, and a bonded one
 * does only while below full health.
 */
package com.talmetix.acmorph.server;

import net.minecraft.server.level.ServerPlayer;

public final class MorphFeeding {

    private MorphFeeding() {}

    public static boolean isHungry(ServerPlayer morph) {
        return morph.m_21223_() < morph.m_21233_();
    }

    public static boolean accepts(ServerPlayer morph, boolean bonded) {
        return !bonded || isHungry(morph);
    }
}

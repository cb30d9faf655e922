// Stand-in for Citadel's PostEffectRegistry (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.shader;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Post-processing effects asked for the coming frame. The stand-in draws nothing; it keeps the set
 * of effects asked for.
 */
public class PostEffectRegistry {
    private static final Set<ResourceLocation> EFFECTS_FOR_NEXT_TICK = new LinkedHashSet<>();

    public static void renderEffectForNextTick(ResourceLocation effect) {
        synchronized (EFFECTS_FOR_NEXT_TICK) {
            EFFECTS_FOR_NEXT_TICK.add(effect);
        }
    }
}

// Stand-in for the caves mod's ACRenderTypes (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The caves mod's own render types; one instance per name and texture.
 */
public class ACRenderTypes {
    private static final Map<ResourceLocation, RenderType> HOLOGRAMS = new ConcurrentHashMap<>();
    private static final RenderType HOLOGRAM_LIGHTS = new RenderType("hologram_lights", null);
    private static final RenderType NUCLEEPER_LIGHTS = new RenderType("nucleeper_lights", null);

    /** A see-through, tinted copy of a texture, as holograms are drawn. */
    public static RenderType getHologram(ResourceLocation texture) {
        return HOLOGRAMS.computeIfAbsent(texture, t -> new RenderType("hologram", t));
    }

    /** The glow of a hologram beam. */
    public static RenderType getHologramLights() {
        return HOLOGRAM_LIGHTS;
    }

    /** The glow of a nucleeper's lights. */
    public static RenderType getNucleeperLights() {
        return NUCLEEPER_LIGHTS;
    }
}

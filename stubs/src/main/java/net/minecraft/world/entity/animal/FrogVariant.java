// Stand-in for the game's FrogVariant (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.resources.ResourceLocation;

/** A frog's look: the texture it is drawn with. */
public class FrogVariant {
    private final ResourceLocation texture;

    public FrogVariant(ResourceLocation texture) {
        this.texture = texture;
    }
}

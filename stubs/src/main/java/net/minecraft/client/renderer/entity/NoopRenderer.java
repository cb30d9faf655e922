// Stand-in for the game's NoopRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** A renderer that draws nothing. */
public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    public NoopRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}

// Stand-in for the game's EntityModelSet (not available here): only what this project calls.
package net.minecraft.client.model.geom;

/** Bakes model layers into part trees. */
public class EntityModelSet {
    /** bakeLayer: a fresh root part for the layer. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart();
    }
}

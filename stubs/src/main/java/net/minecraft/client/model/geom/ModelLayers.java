// Stand-in for the game's ModelLayers (not available here): only what this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** SHEEP_FUR */
    public static final ModelLayerLocation f_171178_ = create("sheep", "fur");
    /** SLIME_OUTER */
    public static final ModelLayerLocation f_171242_ = create("slime", "outer");

    private ModelLayers() {}

    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}

// Stand-in for the game's ModelLayers (not available here): only what this project calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}

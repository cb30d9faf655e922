// Stand-in for the game's EntityRenderDispatcher (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
